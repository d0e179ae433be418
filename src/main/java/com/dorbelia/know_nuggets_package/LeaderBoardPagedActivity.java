package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.leaderBoard.LeaderBoardViewV2;

/**
 * Host of the SDK screen "paged leaderboard": shows LeaderBoardViewV2.
 */
public class LeaderBoardPagedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LeaderBoardViewV2(this, null));
    }
}
