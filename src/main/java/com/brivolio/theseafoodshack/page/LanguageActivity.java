/*
 * Loads the language list asynchronously and adds one LanguageView per entry. The entry whose code
 * equals ResourceMng's selected code is marked as selected. A failed request goes to the shared
 * error handler, labelled with this screen and call. The subscription is disposed in onDestroy, so
 * a late answer does not touch a destroyed screen.
 */
package com.brivolio.theseafoodshack.page;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.ApiHandler;
import com.brivolio.theseafoodshack.data.LanguageApiHandler;
import com.brivolio.theseafoodshack.data.models.LanguageModel;
import com.brivolio.theseafoodshack.views.LanguageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

/**
 * Lists the language packs; a tap on one (LanguageView) downloads it, saves it and closes this screen.
 */
public class LanguageActivity extends BaseActivity {

    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        ((TextView) findViewById(R.id.text_view_toolbar_title)).setText(
                mResMng.getString(R.string.left_drawer_menu_language, "left_drawer_menu_language"));
        findViewById(R.id.image_view_toolbar_back).setOnClickListener(v -> onBackPressed());

        // Results are moved to the main thread because showLanguages adds views, which must run on
        // the UI thread.
        mDisposable = new LanguageApiHandler().getLanguagePack()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLanguages,
                        e -> ApiHandler.Companion.getApiHandlerInstance().handleCommonError(this, e, "LanguageActivity", "getLanguagePack", true));
    }

    private void showLanguages(List<LanguageModel> languages) {
        LinearLayout languagesLayout = findViewById(R.id.layout_languages);
        // Read once, so every entry is compared with the same code.
        String selectedCode = mResMng.getSelectedLanguageCode();
        for (LanguageModel language : languages) {
            languagesLayout.addView(new LanguageView(this, language.getLanguageCode(), language.getName(), language.getId(),
                    language.getAppVersion(), language.getLanguageUrl(), language.getLanguageCode().contentEquals(selectedCode)));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending answer from calling showLanguages after the screen is gone.
        mDisposable.dispose();
        super.onDestroy();
    }
}
