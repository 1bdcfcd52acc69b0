/*
 * Builds stadium section, block sale and season ticket line beans from JSON and checks how each
 * reads present, string-encoded and missing fields.
 */
package com.ixvorix.stvv.rest.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StadiumBeansTest {
    @Test
    public void sectionReadsItsBlocksAndKeepsNullBlocksWhenAbsent() throws Exception {
        StadiumSection section = new StadiumSection(new JSONObject("{\"id\":\"4\",\"code\":\"North\",\"blocks\":["
                + "{\"id\":\"41\",\"code\":\"N1\",\"seat\":\"seated\",\"normal\":\"1\",\"disabled\":\"0\",\"box\":\"0\"},"
                + "{\"id\":\"42\",\"code\":\"N2\",\"seat\":\"standing\",\"normal\":\"0\",\"disabled\":\"1\",\"box\":\"1\"}]}"));
        // The id arrives as the string "4" and is read as the int 4.
        assertEquals(4, section.getId());
        assertEquals(2, section.getBlocks().size());
        StadiumBlock second = section.getBlocks().get(1);
        assertEquals("N2", second.getCode());
        // The "0" and "1" strings become booleans: N2 has normal false, disabled true and box
        // true.
        assertFalse(second.isNormal());
        assertTrue(second.isDisabled() && second.isBox());
        // Without a blocks array the list stays null, not empty.
        assertNull(new StadiumSection(new JSONObject("{\"id\":\"5\",\"code\":\"South\"}")).getBlocks());
    }

    @Test
    public void blockSaleReadsProductsAndKeepsDefaultsWithoutItsIds() throws Exception {
        StadiumBlockSale sale = new StadiumBlockSale(new JSONObject("{\"block_id\":41,\"venue_id\":11,\"delivery\":\"1\",\"products\":[3,5]}"));
        assertEquals(41, sale.getBlockId());
        assertTrue(sale.isDelivery());
        assertEquals(Arrays.asList(3, 5), sale.getProducts());
        // Without block_id the sale keeps its defaults: delivery stays false even though it is
        // sent as "1", and products is an empty list rather than null.
        StadiumBlockSale partial = new StadiumBlockSale(new JSONObject("{\"venue_id\":11,\"delivery\":\"1\"}"));
        assertFalse(partial.isDelivery());
        assertTrue(partial.getProducts().isEmpty());
    }

    @Test
    public void seasonTicketLineReadsItsFieldsAndStopsAtTheFirstMissingOne() throws Exception {
        SeasonTicketOrdersTicketsBean line = new SeasonTicketOrdersTicketsBean(7, new JSONObject("{\"ticket_desc\":\"Season 26/27\","
                + "\"ticket_entrance\":\"B\",\"ticket_section\":\"North\",\"ticket_row\":\"12\",\"ticket_seat\":\"8\","
                + "\"ticket_price\":\"245.50\",\"ticket_shipping_price\":null,\"ticket_cancelled\":\"N\",\"barcode\":\"ST-7-8\"}"));
        assertEquals(245.50, line.getTicket_price(), 0.001);
        // A JSON null shipping price reads as 0.0, and the absent card_serial reads as "".
        assertEquals(0.0, line.getTicket_shipping_price(), 0.001);
        assertEquals("ST-7-8", line.getBarcode());
        assertEquals("", line.getCard_serial());
        // Only ticket_desc comes before the first missing field, so barcode stays "" even though
        // it is present, and ticket_cancelled keeps its default "N".
        SeasonTicketOrdersTicketsBean partial = new SeasonTicketOrdersTicketsBean(8, new JSONObject("{\"ticket_desc\":\"Half\",\"barcode\":\"X\"}"));
        assertEquals("Half", partial.getTicket_desc());
        assertEquals("", partial.getBarcode());
        assertEquals("N", partial.getTicket_cancelled());
    }
}
