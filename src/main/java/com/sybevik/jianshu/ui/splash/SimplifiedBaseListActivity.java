/*
 * Shows a fixed list of five story entries, each a title, an opening excerpt and a link string, in
 * a vertical RecyclerView. A button below the list leaves for SplashScreenActivity. The items are
 * rebuilt in onCreate each time the activity is created.
 */
package com.sybevik.jianshu.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.ui.splash.simpbase.SimpleBaseAdapter;
import com.sybevik.jianshu.ui.splash.simpbase.SimpleBaseItem;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SimplifiedBaseListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplified_base_list);

        // The recycler id is taken from a different R class than the layout and the button, so
        // both classes must define these ids.
        final RecyclerView recyclerView = findViewById(com.sybevik.jianshu.R.id.recycler_view);
        Button readMoreButton = findViewById(R.id.read_more_button);

        // A LinearLayoutManager gives a single vertical column. Without a layout manager the
        // RecyclerView would lay out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The entries are hard-coded here. Each SimpleBaseItem takes a title, an excerpt and a
        // link in that order.
        List<SimpleBaseItem> items = new ArrayList<>();
        items.add(new SimpleBaseItem("落月长安", "嫁给顾安澜的第六年，他娶了相府嫡女洛云初为太子妃。命我以身试毒，保她母子平安。", "https://reader.example/mobile/p/ylca"));
        items.add(new SimpleBaseItem("江上月影", "秦月影是个一向节制的人，但她今晚少见地喝多了。逸飞…」她倒在沙发上喃喃自语，眼中闪烁着我从未见过的失焦。", "https://reader.example/mobile/p/jsyy"));
        items.add(new SimpleBaseItem("金主吃回头草后", "我跟了顾琪两年，是他名义上的女朋友。我干净漂亮，听话懂事，不会对顾琪说半个不字。", "https://reader.example/mobile/p/jzhtc"));
        items.add(new SimpleBaseItem("火场重生", "家里电线老化，发生了火灾。我拼死冲进火场，将妻子从火海中救出。", "https://reader.example/mobile/p/hccs"));
        items.add(new SimpleBaseItem("重回高考前不当扶弟魔", "弟弟高一时成绩班里倒数第一。爸妈放下狠话：“考不上大学你就回来帮我们喂猪！”", "https://reader.example/mobile/p/chgk"));

        SimpleBaseAdapter adapter = new SimpleBaseAdapter(items);
        recyclerView.setAdapter(adapter);


        readMoreButton.setOnClickListener(v -> {
            // Calling finish after starting the splash screen removes this activity, so Back from
            // the splash screen does not return here. The click is tracked after navigation is
            // started.
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
