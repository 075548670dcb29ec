package com.briderio.videostatusmaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private CountDownTimer timer;

    private void setCountdown() {
        // Runs for 3000 ms with a 1000 ms tick; only the finish matters. It is cancelled when the
        // splash is destroyed, e.g. on back or rotation.
        timer = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startActivity(new Intent(MainActivity.this,DashBoardActivity.class));
                // Finishing the splash keeps back from returning to it.
                finish();
            }
        }.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setCountdown();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }


}
