/*
 * A plain base class that follows the platform fragment API: it stores the activity, view, parent,
 * arguments and inflater in public fields and offers empty lifecycle hooks for subclasses. Nothing
 * here drives the lifecycle; callers set the view and arguments and call onAttach. After that,
 * getResources, getContext, getLayoutInflater and the start methods work through the stored
 * activity. Before onAttach they return null or silently do nothing.
 */
package com.dralaro.framework.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class Fragment {
    public Activity activity;
    public View view;
    public Fragment parentFragment;
    public Bundle arguments;
    public LayoutInflater layoutInflater;

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public final Fragment getParentFragment() {
        return parentFragment;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Nullable
    public View getView() {
        return view;
    }

    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Resources getResources() {
        if (activity != null) {
            return activity.getResources();
        }
        return null;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
        if (layoutInflater == null && activity != null) {
            // The inflater is cloned only once, on the first attach with a non-null activity, and
            // is kept on later attaches even to another activity.
            layoutInflater = LayoutInflater.from(activity).cloneInContext(activity);
        }
    }

    public <T extends View> T findViewById(int id) {
        // Returns null until setView supplies a view.
        if (view == null) return null;
        return view.findViewById(id);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // throw null raises a NullPointerException, so any subclass whose view is built through
        // this method must override it.
        throw null;
    }

    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return layoutInflater;
    }

    public final LayoutInflater getLayoutInflater() {
        // Goes through the overridable onGetLayoutInflater with a null bundle, so a subclass can
        // supply its own inflater. By default this is the one cloned in onAttach, which is null
        // before attach.
        return onGetLayoutInflater(null);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onViewCreated(View view, @Nullable Bundle bundle) {
    }

    public void onViewStateRestored(Bundle bundle) {
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * The activity also serves as the context, so this is null until onAttach.
     */
    public Context getContext() {
        return activity;
    }

    public void startActivity(Intent intent) {
        // Both short forms pass a null options bundle to the full overloads, which drop the
        // request without error when no activity is attached.
        startActivity(intent, null);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    public void startActivity(Intent intent, Bundle bundle) {
        if (activity != null) {
            activity.startActivity(intent, bundle);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode,
            Bundle bundle) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode, bundle);
        }
    }
}
