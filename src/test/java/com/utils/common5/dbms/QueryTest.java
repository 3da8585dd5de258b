package com.utils.common5.dbms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** How a repository statement takes run-time text: filters must not stay on the shared instance. */
class QueryTest {

    @Test
    void addedTextIsKeptApartFromTheRepositoryText() throws Exception {
        Query shared = new Query("cards", "select * from pws_card where wbc_id = ?", QueryType.NORMAL);
        // Only the clone takes added text; the repository instance must keep its own.
        Query filtered = shared.clone();
        filtered.addText("AND card_number = ?");
        filtered.addText("GROUP BY wbc_id");
        assertEquals("select * from pws_card where wbc_id = ? AND card_number = ? GROUP BY wbc_id",
                filtered.getQueryText());
        assertEquals("select * from pws_card where wbc_id = ?", shared.getQueryText());
        // clear() drops only the added text, which brings the clone back to the shared text.
        filtered.clear();
        assertEquals(shared.getQueryText(), filtered.getQueryText());
    }
}
