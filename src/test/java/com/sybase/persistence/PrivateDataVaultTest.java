/*
 * Initializes PrivateDataVault with the Robolectric application and checks two things. A locked
 * vault refuses a wrong password with INVALID_PASSWORD and stays locked, then, opened again by
 * name and unlocked with the right password, returns a string stored before locking. A thousand
 * bytes passed through the asynchronous encrypt and then decrypt stream methods come back
 * unchanged. In both tests init is called before any vault is created.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateDataVaultTest {

    @Test
    public void vaultLocksRefusesWrongPasswordAndUnlocksWithRightOne() {
        PrivateDataVault.init(RuntimeEnvironment.getApplication());
        PrivateDataVault vault = PrivateDataVault.createVault("TEST_VAULT", "Secret1!".toCharArray());
        vault.setString("user", "alice");
        vault.lock();
        assertTrue(vault.isLocked());
        try {
            vault.unlock("Wrong1!".toCharArray());
            fail("a wrong password unlocked the vault");
        } catch (DataVaultException e) {
            // The wrong password must fail with the INVALID_PASSWORD code specifically, not any
            // DataVaultException.
            assertEquals(DataVaultException.INVALID_PASSWORD, e.getErrorCode());
        }
        // A refused unlock leaves the vault locked.
        assertTrue(vault.isLocked());

        // A vault looked up by the same name reaches the data stored before it was locked.
        PrivateDataVault again = PrivateDataVault.getVault("TEST_VAULT");
        again.unlock("Secret1!".toCharArray());
        assertFalse(again.isLocked());
        assertEquals("alice", again.getString("user"));
    }

    @Test
    public void streamOfAThousandBytesComesBackAfterEncryptAndDecrypt() throws Exception {
        PrivateDataVault.init(RuntimeEnvironment.getApplication());
        PrivateDataVault vault = PrivateDataVault.createVault("STREAM_VAULT", "Secret1!".toCharArray());
        byte[] plain = new byte[1000];
        Arrays.fill(plain, (byte) 'a');
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        // One-element arrays let the anonymous listener write the failure and let the test swap in
        // a new latch.
        final DataVaultException[] failure = new DataVaultException[1];
        final CountDownLatch[] done = {new CountDownLatch(1)};
        EncrypDecryptListener listener = new EncrypDecryptListener() {
            public void onSucces(InputStream source, OutputStream target) {
                done[0].countDown();
            }

            public void onFailure(InputStream source, OutputStream target, DataVaultException e) {
                failure[0] = e;
                done[0].countDown();
            }
        };
        vault.encrypt(new ByteArrayInputStream(plain), encrypted, listener);
        // await returns false after 30 seconds without a callback, and that fails the test.
        assertTrue(done[0].await(30, TimeUnit.SECONDS));
        // The first latch is already at zero, so without a fresh one the second await would return
        // at once.
        done[0] = new CountDownLatch(1);
        vault.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted, listener);
        assertTrue(done[0].await(30, TimeUnit.SECONDS));
        // The failure is checked after both steps, so it holds whatever either step last reported
        // through onFailure.
        assertEquals(null, failure[0]);
        // The decrypted bytes must equal the original thousand bytes of 'a'.
        assertArrayEquals(plain, decrypted.toByteArray());
    }
}
