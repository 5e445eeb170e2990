/*
 * Robolectric tests of the preset screen, reached as the app reaches it: each test starts the main
 * screen, clicks btn_save, and drives the PresetActivity that opens. Saved presets are files named
 * "<name>.15" in CAR_DSP under external storage, shown as buttons inside rel_pc. Loading a chosen
 * file puts its gains into the static CsysMess.Dm model, which every test reads and writes. reopen
 * rebuilds the screen so that files written after start are listed.
 */
package com.xs.view.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyvotra.dsp.CsysMess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The preset screen's files without the device, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PresetScreenTest {
	private ActivityController<MainActivity> mainController;
	private ActivityController<PresetActivity> controller;
	private MainActivity main;
	private PresetActivity page;
	private File folder;

	@Before
	public void start() {
		mainController = Host.startMain(false);
		main = mainController.get();
		Host.view(main, "btn_save").performClick();
		controller = Host.open(main, PresetActivity.class);
		page = controller.get();
		// The folder the screen saves into and lists; tests create files here and check what the
		// screen wrote.
		folder = new File(Environment.getExternalStorageDirectory(), "CAR_DSP");
	}

	@After
	public void stop() {
		// The preset screen is destroyed before the main screen that opened it.
		controller.destroy();
		mainController.destroy();
	}

	@Test
	public void savingUnderANameWritesTheFileAndListsIt() {
		saveAs("road");
		assertTrue(new File(folder, "road.15").isFile());
		assertEquals(1, files().getChildCount());
		assertEquals("road", ((Button) files().getChildAt(0)).getText().toString());
		assertEquals(page.getString(R.string.SaveSucc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyNameIsRefused() {
		saveAs("");
		assertEquals(page.getString(R.string.FileNull), ShadowToast.getTextOfLatestToast());
		// The folder may never have been made, so either it is absent or it holds no file.
		assertFalse(folder.exists() && folder.list().length > 0);
		assertEquals(0, files().getChildCount());
	}

	@Test
	public void onlyFilesOfThisDeviceIdAreListed() throws Exception {
		// mkdirs must succeed, so the folder is new and holds only these three files plus road.15;
		// the expected 2 buttons are mine and road, while other.14 and notes are left out.
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "mine.15").createNewFile());
		assertTrue(new File(folder, "other.14").createNewFile());
		assertTrue(new File(folder, "notes").createNewFile());
		saveAs("road");
		assertEquals(2, files().getChildCount());
		for (int i = 0; i < 2; i++) {
			String name = ((Button) files().getChildAt(i)).getText().toString();
			assertTrue(name, name.equals("mine") || name.equals("road"));
		}
	}

	@Test
	public void aChosenFileLoadsIntoTheModelAndDeleteRemovesIt() {
		// Values saved here are then overwritten, so only a real load can bring back -2 and -20.
		CsysMess.Dm.ChGainList.get("Out0").Gain.Value = -2;
		CsysMess.Dm.GainList.get("Main").Gain.Value = -20;
		saveAs("road");
		CsysMess.Dm.ChGainList.get("Out0").Gain.Value = -9;
		CsysMess.Dm.GainList.get("Main").Gain.Value = 0;

		files().getChildAt(0).performClick();
		// The chosen file is marked by its background drawable.
		assertEquals(R.drawable.btn_preset_select, shadowOf(files().getChildAt(0).getBackground()).getCreatedFromResId());
		Host.view(page, "btn_pc_load").performClick();
		assertEquals(-2f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
		assertEquals(-20f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);

		Host.view(page, "btn_pc_del").performClick();
		assertFalse(new File(folder, "road.15").exists());
		// road was the only file, so the list is empty after the delete.
		assertEquals(0, files().getChildCount());
	}

	@Test
	public void aFileThatHoldsOtherClassesIsNotRead() throws Exception {
		assertTrue(folder.mkdirs());
		// The name ends in .15, so it is listed, but it holds an ArrayList; the load must leave
		// the -9 in place.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "list.15")));
		out.writeObject(new ArrayList<String>(Arrays.asList("a", "b")));
		out.close();
		page = reopen();
		CsysMess.Dm.ChGainList.get("Out0").Gain.Value = -9;
		files().getChildAt(0).performClick();
		Host.view(page, "btn_pc_load").performClick();
		assertEquals(-9f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
	}

	@Test
	public void aFolderThatCannotBeListedShowsNoFiles() throws Exception {
		// A plain file stands where the folder should be, so listing it yields nothing.
		assertTrue(folder.createNewFile());
		page = reopen();
		assertEquals(0, files().getChildCount());
	}

	@Test
	public void backReturnsToTheMainScreenWhichShowsTheModel() {
		CsysMess.Dm.GainList.get("Main").Gain.Value = -20;
		Host.view(page, "btn_save_back").performClick();
		assertTrue(page.isFinishing());
		// Result code 4 goes back to the main screen, which then shows Main's -20 in txt_value_1.
		assertEquals(4, shadowOf(page).getResultCode());
		Host.returnResult(main, page);
		assertEquals("-20dB", Host.text(main, "txt_value_1"));
	}

	private PresetActivity reopen() {
		// The old screen is destroyed first, so only one preset screen is live at a time.
		controller.destroy();
		Host.view(main, "btn_save").performClick();
		controller = Host.open(main, PresetActivity.class);
		return controller.get();
	}

	private RelativeLayout files() {
		return (RelativeLayout) page.findViewById(R.id.rel_pc);
	}

	private void saveAs(String name) {
		Host.saveFile(page, name);
	}
}
