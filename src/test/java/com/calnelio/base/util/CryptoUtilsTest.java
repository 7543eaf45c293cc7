/*
 * Checks against the running test server that CryptoUtils.decrypt recovers video 103's play URL
 * only with the public key the server hands out, and that it returns null for a key of another
 * pair or for text that is no cipher at all.
 */
package com.calnelio.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.video.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Play URLs come encrypted with the server's private key; only its public key opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Rule
    public TestServer server = new TestServer();

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Blocking call that returns the data field of the JSON answer; the proxy settings made by the
     * rule send it to the test server.
     */
    private String data(String url) throws Exception {
        String body = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
        return JSON.parseObject(body).getString("data");
    }

    @Test
    public void decryptsWithTheServersPublicKeyOnly() throws Exception {
        String publicKey = data(KeyManager.API_HOST + "/api/v3/config?act=getPublicKey");
        String encrypted = data(KeyManager.API_HOST + "/api/v3/detail?act=getPaly&id=103&device=test");

        assertEquals(server.get().getPlayUrl(103), CryptoUtils.decrypt(publicKey, encrypted));

        // A fresh 1024-bit RSA key pair gives a public key the server never used.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        assertNull(CryptoUtils.decrypt(otherKey, encrypted));
        assertNull(CryptoUtils.decrypt(publicKey, "not a cipher text"));
    }
}
