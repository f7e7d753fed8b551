/*
 * Feeds answer bodies straight into GsonRequest's response parsing and checks the typed results,
 * and builds a GsonObjectRequest to check the body and headers it would send. Arrays and scalars
 * are taken out of an OData value envelope. Objects are unwrapped only when the envelope holds
 * nothing but metadata and value. Empty, plain-text and broken bodies have their own outcomes.
 * Model JSON is written through Parser, which renames and leaves out some fields and writes the
 * service's dates.
 */
package com.example.bbc.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.WSBarcodeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** The service's answer shapes through GsonRequest's default parsing, and the bodies it sends. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    /**
     * Sent with every request here, and expected back unchanged from getHeaders.
     */
    private static final Map<String, String> HEADERS = Collections.singletonMap("X-Tenant", "t1");

    /**
     * The listeners are null because no request is queued; the response carries no headers, so no
     * charset is given.
     */
    private static <T> Response<T> answer(Class<T> clazz, String body) {
        GsonRequest<T> request = new GsonRequest<>("http://host/svc", clazz, HEADERS, null, null);
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), Collections.emptyMap()));
    }

    @Test
    public void odataWrapperIsTakenOffForArraysAndScalars() {
        WSBarcodeInfo[] infos = answer(WSBarcodeInfo[].class,
                "{\"odata.metadata\":\"m\",\"value\":[{\"StyleId\":1,\"ImageIcon\":\"aWNvbg==\"},{\"StyleId\":2}]}").result;
        assertEquals(2, infos.length);
        assertEquals(Integer.valueOf(2), infos[1].StyleId);
        // ImageIcon is transient (kept out of Java serialization) but is read from answers
        assertEquals("aWNvbg==", infos[0].ImageIcon);

        assertEquals(Integer.valueOf(5), answer(Integer.class, "{\"odata.metadata\":\"m\",\"value\":5}").result);
        // The metadata key is not required: a lone value key is unwrapped too.
        assertEquals(Boolean.TRUE, answer(Boolean.class, "{\"value\":true}").result);
        assertEquals("abc", answer(String.class, "{\"value\":\"abc\"}").result);

        // Bare arrays (PromoEngine Web API), with the service's dates
        assertArrayEquals(new String[]{"TABLES", "CART"}, answer(String[].class, "[\"TABLES\",\"CART\"]").result);
        Movement[] movements = answer(Movement[].class, "[{\"MovementTime\":\"/Date(1700000000000)/\",\"Quantity\":-1.0}]").result;
        assertEquals(new Date(1700000000000L), movements[0].MovementTime);
    }

    @Test
    public void objectAnswersAreUnwrappedOnlyFromAnOdataEnvelope() {
        // An object with no envelope is read as it stands.
        assertEquals(3, answer(DefaultResult.class, "{\"ResultCode\":3,\"ResultMessage\":\"x\"}").result.ResultCode);
        // With only a context key beside value, the inner object is the result: 4.
        assertEquals(4, answer(DefaultResult.class, "{\"@odata.context\":\"c\",\"value\":{\"ResultCode\":4}}").result.ResultCode);
        // A value key beside other fields is not an envelope, so the top-level ResultCode 5 is
        // read.
        assertEquals(5, answer(DefaultResult.class, "{\"value\":{\"ResultCode\":4},\"ResultCode\":5}").result.ResultCode);
    }

    @Test
    public void emptyTextAndBrokenAnswers() {
        // An empty body counts as success with a null result, not as a parse error.
        Response<DefaultResult> empty = answer(DefaultResult.class, "");
        assertTrue(empty.isSuccess());
        assertNull(empty.result);

        // For String answers, text that is not JSON comes back as is, and a JSON object with no
        // value key comes back as its raw text.
        assertEquals("Receipt saved, 2 rows", answer(String.class, "Receipt saved, 2 rows").result);
        assertEquals("{\"a\":1}", answer(String.class, "{\"a\":1}").result);
        // Without a charset in the headers the body is UTF-8 (Volley alone would read ISO-8859-1)
        assertEquals("caff\u00e8", answer(String.class, "{\"value\":\"caff\u00e8\"}").result);

        Response<DefaultResult> html = answer(DefaultResult.class, "<html>error</html>");
        assertFalse(html.isSuccess());
        // A body that is not JSON fails with ParseError.
        assertTrue(html.error instanceof ParseError);
        // A ResultCode that is not a number also fails.
        assertFalse(answer(DefaultResult.class, "{\"ResultCode\":\"many\"}").isSuccess());
    }

    @Test
    public void bodiesAreTheModelsJsonInUtf8() throws Exception {
        Movement movement = new Movement();
        movement.MovementTime = new Date(1700000000000L);
        movement.BarcodeInfo = new WSBarcodeInfo();
        movement.BarcodeInfo.Name = "caff\u00e8";
        movement.BarcodeInfo.ImageIcon = "aWNvbg==";
        // Parser.parse gives the model's JSON text, which the request then sends as its body.
        JSONObject json = new JSONObject(Parser.parse(movement));

        GsonObjectRequest<DefaultResult> post = new GsonObjectRequest<>(Request.Method.POST, "http://host/svc", json,
                DefaultResult.class, HEADERS, null, null);
        // The content type states UTF-8, matching how the body is encoded.
        assertEquals("application/json; charset=utf-8", post.getBodyContentType());
        assertEquals(HEADERS, post.getHeaders());
        JSONObject sent = new JSONObject(new String(post.getBody(), StandardCharsets.UTF_8));
        // BarcodeInfo is written under the name WSStyleInfo, and its non-ASCII name survives the
        // UTF-8 body.
        assertEquals("caff\u00e8", sent.getJSONObject("WSStyleInfo").getString("Name"));
        // ImageIcon is left out when writing, though it is read from answers.
        assertFalse(sent.getJSONObject("WSStyleInfo").has("ImageIcon"));
        // The date written in the body reads back to the same instant.
        assertEquals(movement.MovementTime, new Parser<Movement>().parse(sent.toString(), Movement.class).MovementTime);

        // A GsonRequest built without a body sends none.
        assertNull(new GsonRequest<>("http://host/svc", DefaultResult.class, HEADERS, null, null).getBody());
        assertEquals("aWNvbg==", new Parser<WSBarcodeInfo>().parse("{\"ImageIcon\":\"aWNvbg==\"}", WSBarcodeInfo.class).ImageIcon);
    }
}
