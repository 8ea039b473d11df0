// Stand-in for the Android support library v4 FragmentManager (a class, as Glide 3.7.0 links against): adds, shows, hides and removes fragments and moves them through the host's lifecycle.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    /** Host activity of a top-level manager; null for a child manager. */
    final FragmentActivity mHost;
    /** Owning fragment of a child manager; null for the activity's manager. */
    final Fragment mParent;

    final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    int mCurState = Fragment.INITIALIZING;
    private boolean mExecuting;
    private boolean mExecPosted;
    private Handler mHandler;

    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            mExecPosted = false;
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    FragmentActivity host() {
        return mHost != null ? mHost : mParent.mActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean executePendingTransactions() {
        // A nested call returns false here; the support library throws IllegalStateException on
        // recursive entry instead.
        if (mExecuting) {
            return false;
        }
        boolean did = false;
        mExecuting = true;
        try {
            while (true) {
                FragmentTransaction t;
                synchronized (mPending) {
                    if (mPending.isEmpty()) {
                        break;
                    }
                    t = mPending.remove(0);
                }
                t.run();
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        return did;
    }

    void enqueue(FragmentTransaction t) {
        synchronized (mPending) {
            mPending.add(t);
        }
        if (!mExecPosted) {
            mExecPosted = true;
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(mExecCommit);
        }
    }

    // ---- operations run by FragmentTransaction ----

    void addFragment(Fragment f) {
        // Adding a fragment that is already added is silently ignored in this stub, while the
        // support library throws IllegalStateException.
        if (mAdded.contains(f)) {
            return;
        }
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mFragmentManager = this;
        f.mAdded = true;
        // Added before it is attached, so it is findable by its tag from its own onAttach.
        mAdded.add(f);
        moveFragmentToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.contains(f)) {
            return;
        }
        moveFragmentToState(f, Fragment.INITIALIZING);
        mAdded.remove(f);
        f.mAdded = false;
        f.mFragmentManager = null;
    }

    void showFragment(Fragment f) {
        if (f.mHidden) {
            f.mHidden = false;
            if (f.mView != null) {
                f.mView.setVisibility(View.VISIBLE);
            }
            f.onHiddenChanged(false);
        }
    }

    void hideFragment(Fragment f) {
        if (!f.mHidden) {
            f.mHidden = true;
            if (f.mView != null) {
                f.mView.setVisibility(View.GONE);
            }
            f.onHiddenChanged(true);
        }
    }

    // ---- state machine ----

    void moveToState(int newState) {
        mCurState = newState;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveFragmentToState(f, newState);
        }
    }

    private ViewGroup findContainer(int id) {
        View v;
        if (mParent != null) {
            v = mParent.mView == null ? null : mParent.mView.findViewById(id);
        } else {
            v = mHost.findViewById(id);
        }
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    void moveFragmentToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState < Fragment.CREATED) {
                f.mActivity = host();
                // Callbacks run without checking that overrides call super, which the support
                // library enforces with SuperNotCalledException.
                f.onAttach(f.mActivity);
                f.mState = Fragment.CREATED;
                // onCreate, onCreateView and onActivityCreated always get null state here, since
                // saved fragment state is never restored.
                f.onCreate(null);
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.moveToState(Fragment.CREATED);
                }
                if (newState <= Fragment.CREATED) {
                    return;
                }
            }
            if (f.mState < Fragment.ACTIVITY_CREATED) {
                ViewGroup container = null;
                if (f.mContainerId != 0) {
                    container = findContainer(f.mContainerId);
                    if (container == null) {
                        throw new IllegalArgumentException("No view found for id 0x"
                                + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                    }
                }
                f.mContainer = container;
                View v = f.onCreateView(LayoutInflater.from(f.mActivity), container, null);
                f.mView = v;
                if (v != null) {
                    if (f.mHidden) {
                        v.setVisibility(View.GONE);
                    }
                    if (container != null) {
                        container.addView(v);
                    }
                    f.onViewCreated(v, null);
                }
                f.mState = Fragment.ACTIVITY_CREATED;
                f.onActivityCreated(null);
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.executePendingTransactions();
                    f.mChildFragmentManager.moveToState(Fragment.ACTIVITY_CREATED);
                }
                if (newState <= Fragment.ACTIVITY_CREATED) {
                    return;
                }
            }
            if (f.mState < Fragment.STARTED) {
                f.mState = Fragment.STARTED;
                f.onStart();
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.executePendingTransactions();
                    f.mChildFragmentManager.moveToState(Fragment.STARTED);
                }
                if (newState <= Fragment.STARTED) {
                    return;
                }
            }
            if (f.mState < Fragment.RESUMED) {
                f.mState = Fragment.RESUMED;
                f.onResume();
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.executePendingTransactions();
                    f.mChildFragmentManager.moveToState(Fragment.RESUMED);
                }
            }
        } else if (f.mState > newState) {
            if (f.mState > Fragment.STARTED && newState <= Fragment.STARTED) {
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.moveToState(Fragment.STARTED);
                }
                f.mState = Fragment.STARTED;
                f.onPause();
            }
            if (f.mState > Fragment.ACTIVITY_CREATED && newState <= Fragment.ACTIVITY_CREATED) {
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.moveToState(Fragment.ACTIVITY_CREATED);
                }
                f.mState = Fragment.ACTIVITY_CREATED;
                f.onStop();
            }
            if (f.mState > Fragment.CREATED && newState <= Fragment.CREATED) {
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.moveToState(Fragment.CREATED);
                }
                f.mState = Fragment.CREATED;
                f.onDestroyView();
                if (f.mView != null && f.mContainer != null) {
                    f.mContainer.removeView(f.mView);
                }
                f.mView = null;
                f.mContainer = null;
            }
            if (f.mState > Fragment.INITIALIZING && newState <= Fragment.INITIALIZING) {
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.moveToState(Fragment.INITIALIZING);
                }
                f.mState = Fragment.INITIALIZING;
                f.onDestroy();
                f.onDetach();
                f.mActivity = null;
                f.mChildFragmentManager = null;
            }
        }
    }

    void saveAllState(Bundle outState) {
        for (int i = 0; i < mAdded.size(); i++) {
            Fragment f = mAdded.get(i);
            Bundle b = new Bundle();
            f.performSaveInstanceState(b);
            outState.putBundle("android:fragment:" + i, b);
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performLowMemory();
        }
    }
}
