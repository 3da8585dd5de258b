/*
 * An ObjectMapper that registers the Joda module so Joda date and time types can be serialized,
 * and writes dates as text instead of numeric timestamps.
 */
package com.cyrarex.pws.blogic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

public class CustomObjectMapper extends ObjectMapper {

    public CustomObjectMapper() {
        super();

        this.registerModule(new JodaModule());

        this.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    }

}
