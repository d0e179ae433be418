package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.leaderBoard.LeaderBoardLiveView;

/**
 * Host of the SDK screen "live leaderboard": shows LeaderBoardLiveView.
 */
public class LeaderBoardLiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LeaderBoardLiveView(this, null));
    }
}
