package com.android.dmlogging.shadows;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (stubs/) for the phone's radio: under Robolectric no default phone is ever made, so
 * getDefaultPhone() gives none instead of throwing. Named in robolectric.properties.
 */
@Implements(value = PhoneFactory.class, isInAndroidSdk = false)
public class ShadowPhoneFactory {

    @Implementation
    protected static Phone getDefaultPhone() {
        return null;
    }
}
