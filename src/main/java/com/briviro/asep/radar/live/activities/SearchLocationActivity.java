/*
 * Searches places as the user types. Each non-empty edit passes through a 400 ms debounced
 * PublishSubject to a local search in ApplicationModules. A geocode request goes out through
 * NetworkRequester only when that search finds nothing, or when the user submits or taps the
 * recent-search text. A server reply reaches onSuccess and is stored with saveSearchResults, and
 * the local search then runs again to display the stored data. A 10 second timeout falls back to
 * the local search if no reply arrives. currentText, pendingSearch and awaitingServerResult are
 * shared by these paths to drop stale results. Tapping a result saves it to Preference, unless an
 * address with the same formatted text is already saved, then closes.
 */
package com.briviro.asep.radar.live.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.adapter.SearchLocationAdapter;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.ResultSearch;
import com.briviro.asep.radar.live.models.search.SearchAddress;
import com.briviro.asep.radar.live.models.search.SearchAddressEntity;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.NetworkRequester;
import com.briviro.asep.radar.live.network.UrlBuilder;
import com.briviro.asep.radar.live.weather.OnCloseListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends ActivityContextProvider implements OnCloseListener {

    private View searchContainer;
    private View progressBar;
    private ListView listView;
    private EditText searchInput;
    private TextView recentSearchedText;
    private View closeButton;

    private SearchLocationAdapter adapter;
    /**
     * Created in setupSearchSubject before the text listener is attached, so onTextChanged can
     * always push into it.
     */
    private PublishSubject<String> searchSubject;

    private ArrayList<Address> searchResults = new ArrayList<>();
    /**
     * Raw, untrimmed input at the last edit; local results are shown only when their search key
     * equals it.
     */
    private String currentText = "";
    /**
     * Text of the server search in flight; searchLocal skips exactly this text. Cleared once a
     * reply is applied or the timeout runs.
     */
    private String pendingSearch = "";
    private boolean keyboardVisible = false;
    /**
     * True from sending a server request until its reply is applied or the timeout fires;
     * whichever comes first clears it, so the other does nothing.
     */
    private boolean awaitingServerResult = false;

    /**
     * Created lazily by resetTimeout and used only to post and cancel timeoutRunnable.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentSearchedText = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        listView = findViewById(R.id.lv_search_location);

        // Hidden until a local search returns results.
        recentSearchedText.setVisibility(View.GONE);

        setupSearchSubject();
        setupKeyboardListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap undoes one layer: non-empty text is cleared first, then an open
                // keyboard is hidden, and only then does the screen go back.
                if (!searchInput.getText().toString().isEmpty()) {
                    searchInput.setText("");
                } else {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                    } else {
                        onBackPressed();
                    }
                }
            }
        });

        recentSearchedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server with the trimmed input even though local results are showing.
                recentSearchedText.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                String searchText = searchInput.getText().toString().trim();
                searchOnServer(searchText);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box empties the list at once, without waiting for the debounce.
                currentText = searchInput.getText().toString();
                if (!searchInput.getText().toString().isEmpty()) {
                    // Typed text goes through the debounced subject
                    searchSubject.onNext(searchInput.getText().toString());
                } else {
                    recentSearchedText.setVisibility(View.GONE);
                    searchResults.clear();
                    refreshResults();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentSearchedText.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getActivityContext(), searchInput);

                    String searchText = searchInput.getText().toString().trim();
                    searchOnServer(searchText);

                    return true;
                }
                return false;
            }
        });
    }

    // Falls back to the local search when the server does not answer in time
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if no applied reply cleared the flag within 10 seconds; the fallback
            // searches local data for the trimmed input.
            if (awaitingServerResult) {
                awaitingServerResult = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchInput.getText().toString().trim());
                pendingSearch = "";
            }
        }
    };

    public void resetTimeout() {
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(timeoutRunnable);
        // Earlier pending runs are removed first. Example: searches at 0 s and 3 s leave a single
        // run, due at 13 s.
        handler.postDelayed(timeoutRunnable, 10000L);
    }

    // Debounces typing by 400 ms before searching local data
    private void setupSearchSubject() {
        searchSubject = PublishSubject.create();
        // debounce emits a value only after 400 ms with no newer one, so a quick burst of typing
        // searches only the last text; results arrive on the main thread because the callback
        // updates views.
        searchSubject.debounce(400L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String value) {
                if (value != null && !value.isEmpty()) {
                    searchLocal(value);
                }
            }
        });
    }

    // Treats a large height difference to the root view as an open keyboard
    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root 1920 px and container 1100 px give 820, above 200, so the keyboard
                // counts as open; the close button reads this flag.
                int heightDiff = searchContainer.getRootView().getHeight() - searchContainer.getHeight();
                if (heightDiff > 200) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }
        });
    }

    public void refreshResults() {
        // A new adapter is built each time over the same searchResults list.
        adapter = new SearchLocationAdapter(this, searchResults, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    private void searchLocal(final String value) {
        if (pendingSearch.equals(value)) {
            return;
        }
        DebugLog.loge("searchLocal");
        ApplicationModules.getInstance().searchLocal(this, value, new ApplicationModules.SearchLocalListener() {
            @Override
            public void onSuccess(String searchKey, List<Address> resultSearchList) {
                // A reply for an older key is ignored once the input has moved on.
                boolean shouldDisplayResult = currentText.equals(searchKey);
                try {
                    if (shouldDisplayResult) {
                        searchResults.clear();
                        // At most 50 results are shown; for example, 73 matches show only entries
                        // 0 to 49.
                        if (resultSearchList.size() >= 50) {
                            searchResults.addAll(new ArrayList<>(resultSearchList.subList(0, 50)));
                        } else {
                            searchResults.addAll(resultSearchList);
                        }
                        refreshResults();
                        if (searchResults.isEmpty()) {
                            recentSearchedText.setVisibility(View.GONE);

                            // An empty local result falls through to the server search.
                            searchOnServer(value);
                        } else {
                            recentSearchedText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    private void searchOnServer(String value) {

        // Without network nothing changes: no pending text, no progress bar and no timeout.
        if (!WeatherUtils.isNetworkAvailable(this)) {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            return;
        }
        pendingSearch = value;
        progressBar.setVisibility(View.VISIBLE);
        awaitingServerResult = true;
        DebugLog.loge("searchOnServer");
        new NetworkRequester().getWithListenerTag(UrlBuilder.buildGeocodeUrl(value), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, value);
        // Each request restarts the 10 s window, so only the latest one can time out.
        resetTimeout();
    }

    private void saveSearchResults(String value, ResultSearch resultSearch) {
        // Null or empty text, or a reply without a results list, stores nothing.
        if (value != null && !value.isEmpty()) {
            if (resultSearch == null || resultSearch.getResults() == null) {
                return;
            }
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = WeatherUtils.toSearchKey(value);
            List<SearchAddressEntity> results = new ArrayList<>();
            for (int i = 0; i < resultSearch.getResults().size(); i++) {
                // A result whose conversion throws, such as one without geometry, is logged and
                // left out, so the stored list can be shorter than the reply.
                try {
                    Address address = resultSearch.getResults().get(i);
                    SearchAddressEntity resultSearchAddress = new SearchAddressEntity();
                    resultSearchAddress.address_name = address.getFormatted_address();
                    resultSearchAddress.country_name = "";
                    resultSearchAddress.latitude = address.getGeometry().getLocation().getLat();
                    resultSearchAddress.longitude = address.getGeometry().getLocation().getLng();
                    results.add(resultSearchAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            searchAddress.results = results;
            ApplicationModules.getInstance().saveAddressSearched(this, searchAddress);
        }
    }

    @Override
    public synchronized void onClose() {
        // Closes with no result set, so a caller waiting for RESULT_OK sees a cancel.
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // The superclass handler runs first for every request type; only LOCATION_REQUEST replies
        // go further here, and the tag is treated as the searched text.
        super.onSuccess(requestType, response, tag);
        DebugLog.logd("searchText: " + tag);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            // A reply that cannot be parsed gives null and is dropped, which leaves
            // awaitingServerResult set, so the timeout later falls back to the local search.
            ResultSearch resultSearch = parseResultSearch(response);
            if (resultSearch != null) {
                // The reply is stored even when it is stale or arrives after the timeout; only
                // displaying it depends on the check below.
                saveSearchResults(tag, resultSearch);
                // The response is applied only if the text is unchanged and the timeout has not
                // fired yet. Clearing the flag turns a later timeout run into a no-op. The server
                // may have been sent the trimmed text, so both sides are compared trimmed.
                if (tag.trim().equals(currentText.trim()) && awaitingServerResult) {
                    awaitingServerResult = false;
                    // The list is rebuilt from a local search on currentText rather than from the
                    // parsed reply; unlike searchLocal, this path has no 50-item cap and never
                    // calls the server again.
                    ApplicationModules.getInstance().searchLocal(this, currentText, new ApplicationModules.SearchLocalListener() {
                        @Override
                        public void onSuccess(String searchKey, List<Address> resultSearchList) {
                            // Progress bar, hint and pending text are reset even when the key no
                            // longer matches the input.
                            progressBar.setVisibility(View.GONE);
                            recentSearchedText.setVisibility(View.GONE);
                            pendingSearch = "";

                            // Compared with the live, untrimmed input, so results are not shown if
                            // the user changed the text in the meantime.
                            boolean shouldDisplayResult = searchInput.getText().toString().equals(searchKey);
                            if (!shouldDisplayResult) {
                                return;
                            }
                            try {
                                searchResults.clear();
                                searchResults.addAll(resultSearchList);
                                refreshResults();
                            } catch (Exception e) {
                                DebugLog.loge(e);
                            }

                            if (searchResults.isEmpty()) {
                                // An empty list after a server round shows a no-result toast
                                // instead of searching again.
                                UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
                            }
                        }
                    });
                }
            }
        }
    }

    private ResultSearch parseResultSearch(String response) {
        // Any parse failure is caught, and the method returns null.
        ResultSearch resultSearch = null;
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(response, JsonObject.class);
            resultSearch = gson.fromJson(json, new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSearch;
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // Ends true only if some saved address's formatted text matches the tapped result ignoring
        // case; saved entries with a null formatted address never match.
        boolean alreadySaved = false;

        switch (view.getId()) {
            case R.id.ll_item_search:
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        boolean matched = true;
                        if (address.getFormatted_address() == null) {
                            matched = false;
                        }

                        alreadySaved = searchResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()) & matched;
                        if (alreadySaved) {
                            break;
                        }
                    }
                }
                // Only a new address is stored and reported: RESULT_OK with the Address under
                // KEY_ADD_ADDRESS_SEARCH makes MyLocationActivity reload. A duplicate closes with
                // no result set, so the caller sees a cancel.
                if (!alreadySaved) {
                    Preference.addDataBase(this, searchResults.get(position));

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    intent.putExtra("KEY_ADD_ADDRESS_SEARCH", searchResults.get(position));
                }

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A pending search timeout must not run on the closed screen.
        if (handler != null) handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }
}
