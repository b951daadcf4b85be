package com.sybase.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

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
            assertEquals(DataVaultException.INVALID_PASSWORD, e.getErrorCode());
        }
        assertTrue(vault.isLocked());

        PrivateDataVault again = PrivateDataVault.getVault("TEST_VAULT");
        again.unlock("Secret1!".toCharArray());
        assertFalse(again.isLocked());
        assertEquals("alice", again.getString("user"));
    }
}
