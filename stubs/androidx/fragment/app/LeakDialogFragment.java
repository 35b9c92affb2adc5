// Stand-in for LeakDialogFragment, a DialogFragment base class that the app kept in the
// androidx.fragment.app package but that no served AndroidX artifact holds. Its subclasses use
// only what DialogFragment itself gives (onCreate/onCreateView/onCreateDialog/onStart/onAttach/
// onDestroyView, show, dismiss, getDialog, setCancelable, setStyle), so it adds nothing.
package androidx.fragment.app;

public class LeakDialogFragment extends DialogFragment {
}
