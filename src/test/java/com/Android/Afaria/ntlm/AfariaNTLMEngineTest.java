package com.Android.Afaria.ntlm;

import android.app.Application;

import org.apache.http.impl.auth.NTLMEngineException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AfariaNTLMEngineTest {

    /** A first message that cannot be built (no domain given) fails as an engine error, not as a null header. */
    @Test(expected = NTLMEngineException.class)
    public void firstMessageThatCannotBeBuiltFails() throws Exception {
        new AfariaNTLMEngine().generateType1Msg(null, "PC1");
    }
}
