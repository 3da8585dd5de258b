/*
 * Reads a whole request body from a reader and parses it with Jackson into a map of a JSON
 * object's keys and values. Read errors propagate as IOException, while parse errors are logged
 * and yield null.
 */
package com.utils.common5;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonToMapParser {
	
	private static Log log = LogFactory.getLog(JsonToMapParser.class);
	
	/**
	 * Converts json witch is received from a client from String to map 
	 * @param BufferedReader bufferedReader 
	 * @return Map<String,Object> map
	 * @throws IOException
	 */
	public static Map<String,Object> getJsonFromRequestBody(BufferedReader bufferedReader) throws IOException{
		
		StringBuilder jb = new StringBuilder();
		String line = null;
		// Lines are joined without separators, and the reader is left open for the caller.
		while ((line = bufferedReader.readLine()) != null)
			jb.append(line);
		
		final ObjectReader reader =
		        new ObjectMapper().reader(Map.class);
		
		// Stays null if parsing fails, so callers must handle a null result.
		Map<String,Object> map = null;
		try {
			map = reader.readValue(jb.toString());
		} catch (IOException e) {
			log.error("JsonToMapParser error: can't parse String to Map");
			e.printStackTrace();
		}
		
		return map;
	}
}
