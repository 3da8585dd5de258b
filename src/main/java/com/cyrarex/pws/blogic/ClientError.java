package com.cyrarex.pws.blogic;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * One validation error sent back to the page as JSON: an error code, the message to show and,
 * where the error belongs to a field, the field name.
 */
public class ClientError {

    private String code;
    private String message;
    private String field;

    /**
     * This form leaves field null; the JSON then carries "field": null.
     */
    public ClientError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public ClientError(String code, String message, String field) {
        this.code = code;
        this.message = message;
        this.field = field;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getField() {
        return field;
    }

    /**
     * Sets the status and writes the error list to the response as a JSON array.
     */
    public static void writeErrorToResponce(HttpServletResponse response, int status, List<ClientError> errors)
            throws IOException {
        // Status, type and encoding must be set before getWriter; an encoding set after it has no
        // effect.
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        // The JSON keys come from the getters: code, message and field. An empty list writes [].
        new ObjectMapper().writeValue(out, errors);
        out.flush();
    }

    @Override
    public String toString() {
        return "ClientError{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", field='" + field + '\'' +
                '}';
    }
}
