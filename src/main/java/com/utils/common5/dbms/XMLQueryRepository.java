/*
 * Loads named queries from an XML stream once, inside the constructor, and then answers lookups
 * from memory. Each direct `query` child of the root element becomes a Query built from its `name`
 * attribute, its normalized `text` child and an optional `type` attribute, keyed by that name.
 * getQuery only reads the resulting map, so the stream is not touched again after construction.
 */
package com.utils.common5.dbms;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLQueryRepository implements QueryRepository {

    private InputStream is;

    /**
     * Keyed by the `name` attribute; if two elements share a name, the later one replaces the
     * earlier, because HashMap.put overwrites.
     */
    private Map<String, Query> map;


    public XMLQueryRepository(InputStream is) throws IOException {

        this.is = is;

        map = new HashMap<String, Query>();

        Document document;

        try {
            SAXBuilder builder = new SAXBuilder();
            // external entities are not resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = builder.build(is);

            // Only direct children of the root named `query` are read; deeper or differently named
            // elements are ignored.
            List<Element> queryElements = document.getRootElement().getChildren("query");
            for (Element queryElement : queryElements) {

                // Falls back to NORMAL when the attribute is absent, or when it matches no enum
                // constant: valueOf throws, the exception is printed, and the default is kept.
                QueryType type = QueryType.NORMAL;
                if (queryElement.getAttributeValue("type") != null) {
                    try {
                        type = QueryType.valueOf(queryElement.getAttributeValue("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // getChildTextNormalize trims and collapses inner whitespace, so a multi-line
                // query body becomes one line; a missing `text` child yields null text.
                Query query = new Query(
                        queryElement.getAttributeValue("name"),
                        queryElement.getChildTextNormalize("text"),
                        type);
                map.put(queryElement.getAttributeValue("name"), query);
            }
        } catch (JDOMException e) {
            // JDOM parse errors are rethrown as IOException with the original as cause, so the
            // constructor declares a single checked exception.
            IOException ioEx = new IOException(e.getMessage());
            ioEx.initCause(e);
            throw ioEx;
        }
    }

    @Override
    public Query getQuery(String name) {
        // Returns null for a name that was never loaded.
        return map.get(name);
    }
}
