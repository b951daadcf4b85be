package com.sybase.persistence;

import android.net.Uri;

/**
 * Addresses of the shared data vault content provider.
 */
class DataProviderConstants {

    /** The table of the legacy shared vaults (the v2 vaults live under "/v2"). */
    static final Uri DATA_VAULT_CONTENT_URI = Uri.parse("content://com.sybase.dataprovider.datavaultprovider");
}
