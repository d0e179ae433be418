package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.leaderBoard.LeaderBoardViewV1;

/**
 * Host of the SDK screen "leaderboard": shows LeaderBoardViewV1.
 */
public class LeaderBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LeaderBoardViewV1(this, null));
    }
}
