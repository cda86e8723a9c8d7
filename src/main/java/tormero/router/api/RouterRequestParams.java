/*
 * Mutable set of route request settings filled by the builder; mode starts as STANDARD and flags
 * as an empty list that addCode appends to.
 */
package tormero.router.api;

import android.net.Uri;
import android.os.Bundle;

import com.valdanor.tormero.easy_router.entity.RouteMode;

import java.util.ArrayList;
import java.util.List;

public class RouterRequestParams {
    public Uri uri;
    public Bundle bundle;
    public boolean forceNew;
    public String path;
    public int type;
    public RouteMode mode = RouteMode.STANDARD;
    public List<Integer> flags = new ArrayList<>();
}
