/*
 * Checks that ResponseTranslator turns two hand-written JSON replies into their model objects. A
 * currency feed becomes a list of resources whose fields hold each quote's symbol and price. A
 * call-history reply becomes XdrList records whose getters give numbers. Each test translates the
 * text once and reads values down the object path.
 */
package com.quavelix.net.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavelix.net.manager.ResponseTranslator;

import org.junit.Test;

import java.util.List;

public class GsonRepliesTest {

    @Test
    public void currencyFeedGivesEachSymbolWithItsPrice() {
        String feed = "{\"list\":{\"meta\":{\"type\":\"resource-list\",\"start\":0,\"count\":2},\"resources\":["
                + "{\"resource\":{\"classname\":\"Quote\",\"fields\":{\"name\":\"USD/EUR\",\"price\":\"0.92\",\"symbol\":\"EUR=X\",\"type\":\"currency\"}}},"
                + "{\"resource\":{\"classname\":\"Quote\",\"fields\":{\"name\":\"USD/INR\",\"price\":\"83.10\",\"symbol\":\"INR=X\",\"type\":\"currency\"}}}]}}";

        List<Resource> resources = ResponseTranslator.getCurrencies(feed).getList().getResources();

        assertEquals(2, resources.size());
        assertEquals("EUR=X", resources.get(0).getResource().getFields().getSymbol());
        // The price stays a string in the model, so it is parsed here. A delta of 0 needs the
        // parse to give exactly the double that the literal 83.10 gives.
        assertEquals(83.10, Double.parseDouble(resources.get(1).getResource().getFields().getPrice()), 0);
        // A reply that is not JSON at all, such as an HTML busy page, gives null rather than an
        // exception.
        assertNull("not a feed", ResponseTranslator.getCurrencies("<html>busy</html>"));
    }

    @Test
    public void historyReplyGivesTheCallRecords() {
        String reply = "{\"status\":1,\"message\":\"\",\"result\":{\"xdr_list\":[{\"account_id\":\"7000001001\","
                + "\"CLI\":\"7000001001\",\"CLD\":\"16502530000\",\"charged_quantity\":125,\"charged_amount\":\"0.30\","
                + "\"unix_connect_time\":1700000000}]}}";

        XdrList call = ResponseTranslator.getHistory(reply).getResult().getXdr_list().get(0);

        assertEquals("7000001001", call.getCLI());
        assertEquals("16502530000", call.getCLD());
        assertEquals(125, call.getCharged_quantity(), 0);
        // In the reply charged_amount is the quoted string "0.30" while charged_quantity is the
        // bare number 125, yet both are read back as numbers.
        assertEquals(0.30, call.getCharged_amount(), 0);
        assertEquals(1700000000L, call.getUnix_connect_time());
    }
}
