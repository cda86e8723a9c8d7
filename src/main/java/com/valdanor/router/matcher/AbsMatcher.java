package com.valdanor.router.matcher;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.router.RouteRequest;

import java.util.List;
import java.util.Set;

public abstract class AbsMatcher implements Matcher {
    /**
     * The default is always overwritten by the constructor.
     */
    private int priority = 10;

    public AbsMatcher(int priority) {
        this.priority = priority;
    }

    /**
     * Check if a CharSequence is empty (null or has length 0) without converting it
     * to a String first.
     *
     * @param str the CharSequence to check
     * @return {@code true} if the CharSequence is empty or {@code false} otherwise
     */
    public boolean isEmpty(@Nullable CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Copies every query parameter into the request extras, and creates the Bundle only when a
     * query exists.
     */
    public void parseParams(@NonNull Uri uri, @NonNull RouteRequest request) {
        // 개별 URL 매개 변수 처리
        if (uri.getQuery() != null) {
            Bundle params = request.getExtras();
            if (params == null) {
                params = new Bundle();
                request.setExtras(params);
            }
            Set<String> queryParamNames = uri.getQueryParameterNames();
            for (String queryKey : queryParamNames) {
                List<String> queryValues = uri.getQueryParameters(queryKey);
                // A repeated key becomes a String array, for example "a=1&a=2" gives {"1","2"}; a
                // single value stays a String.
                if (queryValues.size() > 1) {
                    params.putStringArray(queryKey, queryValues.toArray(new String[0]));
                } else if (queryValues.size() == 1) {
                    params.putString(queryKey, queryValues.get(0));
                }
            }
        }
    }

    @Override
    public int compareTo(@NonNull Matcher o) {
        if (this == o) return 0;
        if (o instanceof AbsMatcher) {
            // A higher priority sorts first. Equal priorities never return 0, so the order between
            // them is not stable.
            return priority > ((AbsMatcher) o).priority ? -1 : 1;
        }
        // Other Matcher types decide the order themselves; the result is negated.
        return -o.compareTo(this);
    }
}
