package table;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a table written as a .NET DataSet writes it: each child element of the root is a row,
 * each child element of a row a column whose text is the value.
 */
public class Common {
	public static DataTable readXmlToTable(InputStream stream)
			throws ParserConfigurationException, SAXException, IOException {
		DataTable table = new DataTable();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
					.getDocumentElement();
			NodeList rows = root.getChildNodes();
			for (int i = 0; i < rows.getLength(); i++) {
				if (rows.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				DataRow row = new DataRow();
				NodeList cols = rows.item(i).getChildNodes();
				for (int j = 0; j < cols.getLength(); j++) {
					Node col = cols.item(j);
					if (col.getNodeType() == Node.ELEMENT_NODE)
						row.setValue(col.getNodeName(), col.getTextContent());
				}
				table.GetRows().add(row);
			}
		} finally {
			stream.close();
		}
		return table;
	}
}
