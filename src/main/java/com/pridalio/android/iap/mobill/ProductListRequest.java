/*
 * Builds the GET request for a market's product list under v1/product/list/{marketId}. It adds
 * target=USE when only loadable products are wanted and target=ALL otherwise.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

class ProductListRequest extends GetRequest {
    private final URL url;

    ProductListRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String marketId, boolean loadableOnly)
        throws MalformedURLException {

        super(appKey);

       // For example, marketId M1 with loadableOnly true gives the base URL followed by
       // /v1/product/list/M1?target=USE. appendPath encodes the market ID, so a slash in it cannot
       // add a path segment.
       Uri uri = Uri.parse(baseUrl.toString())
           .buildUpon()
           .appendPath("v1")
           .appendPath("product")
           .appendPath("list")
           .appendPath(marketId)
           .appendQueryParameter(
               "target",
               loadableOnly ? "USE" : "ALL"
           )
           .build();

        url = new URL(uri.toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }
}
