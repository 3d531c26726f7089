package com.pridalio.android.unity.core.uri;

import androidx.annotation.NonNull;

/**
 * The URI of a plugin action, such as {@code toast://iap/products}. Two are equal when their text
 * is.
 */
public final class ToastUnityUri {

    @NonNull
    private final String text;

    private ToastUnityUri(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public static ToastUnityUri parse(@NonNull String text) {
        return new ToastUnityUri(text);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ToastUnityUri) && text.equals(((ToastUnityUri) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return text;
    }
}
