/*
 * Turns one JAXB-bound object into an XML string by marshalling it into an in-memory writer.
 */
package com.utils.common5;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Marshals a JAXB-annotated object to XML text.
 */
public class ListToXmlGenerator {

    public static <T> String jaxbObjectToXML(Class<T> type, T object) throws JAXBException {
        // A new context is built from the given type on each call, so nothing is shared between
        // calls.
        Marshaller marshaller = JAXBContext.newInstance(type).createMarshaller();
        StringWriter writer = new StringWriter();
        marshaller.marshal(object, writer);
        return writer.toString();
    }
}
