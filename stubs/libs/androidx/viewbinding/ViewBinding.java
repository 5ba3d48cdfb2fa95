// Stand-in for androidx.viewbinding.ViewBinding (no registry serves that artifact): PermissionX's own dialogs
// implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
