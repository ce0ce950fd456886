/*
 * Test screen that shows its layout full screen with the screen kept on. It declares two fragments
 * based on android.app.Fragment, each of which inflates a different game layout into the container
 * it is given. loadFragment uses the framework fragment manager from getFragmentManager, which
 * matches these framework fragment classes.
 */
package com.calviria.abchamp.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.action.util.ViewHelper;

public class TestActivity extends AppCompatActivity {

    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        /* Full screen */
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The transaction is committed with no operations, so no fragment is added or replaced. The
     * fragment argument is never used, and loadCount only counts the calls.
     */
    private void loadFragment(Fragment fragment) {
        loadCount++;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.commit();
    }

    /**
     * Public and static so the framework can recreate it through its no-argument constructor.
     * onCreate only calls the superclass.
     */
    public static class Fragment1 extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself; attaching it here as well would add it twice.
            return inflater.inflate(R.layout.activity_game_dragon_tiger, container, false);
        }
    }

    /**
     * Built the same way as Fragment1, but it inflates the other game layout.
     */
    public static class Fragment2 extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_game_seven_up_down, container, false);
        }
    }
}
