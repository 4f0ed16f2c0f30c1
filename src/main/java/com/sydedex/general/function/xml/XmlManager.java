/*
 * Parses XML bytes into their dom4j root element. The bytes are decoded with the given encoding,
 * or UTF-8 when it is empty, and then read by a SAXReader whose entity resolver returns empty
 * input for every external entity, so none are fetched. An unknown encoding or malformed XML is
 * thrown to the caller.
 */
package com.sydedex.general.function.xml;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

/**
 * 使用dom4j
 */
public class XmlManager {
    private static final String TAG = "XmlManager";

    public static Element getEle(byte[] xml, String encoding) throws Exception {
        if (encoding.length() <= 0)
            encoding = "UTF-8";
        String doc = new String(xml, encoding);
        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document xmlDoc = reader.read(new StringReader(doc));
        return xmlDoc.getRootElement();
    }
}
