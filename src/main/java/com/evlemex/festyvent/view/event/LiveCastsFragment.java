/*
 * Shows an event's live-cast videos in a list and fetches them with GetYoutubeData each time the
 * fragment becomes visible to the user. The fetch URL comes from the "url" argument. Results come
 * back through the OnYoutubeTaskComplete callbacks, which fill the LiveCastAdapter and post
 * DisplayProgress on the EventBus to close the progress indicator. Each visibility change also
 * switches the global Spotify display and YouTube autoplay in FestyventApplication and announces
 * this with ChangeSpotifyUi. Between onStart and onStop the fragment listens on the bus and hides
 * the sponsor drawer once a video starts.
 */
package com.evlemex.festyvent.view.event;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.DisplayProgress;
import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.tools.async_tasks.GetYoutubeData;
import com.evlemex.festyvent.tools.bus.YoutubeVideoStarted;
import com.evlemex.festyvent.view.custom_adapters.LiveCastAdapter;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LiveCastsFragment extends Fragment implements GetYoutubeData.OnYoutubeTaskComplete {

    private String TAGNAME = "LiveCastsFragment";

    private String jsonUrl;

    private ListView listView;
    private LayoutInflater inflater;
    private LiveCastAdapter liveCastAdapter;

    private SponsorSlidingDrawer someDrawer;

    private boolean isFragmentVisible = false;

    /**
     * Holds the last fetched list, or an empty list after a fetch error.
     */
    ArrayList<YouTubeModel> objects;

    public LiveCastsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sticky registration delivers an already posted YoutubeVideoStarted right away, so the
        // drawer is hidden even if the video started before this call.
        EventBus.getDefault().registerSticky(this);

        FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
        jsonUrl = getArguments().getString("url");

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isFragmentVisible = isVisibleToUser;

        if (isVisibleToUser) {
            EventBus.getDefault().post(new DisplayProgress(true));
            GetYoutubeData dataColector = new GetYoutubeData(this);
            // setUserVisibleHint may run before onStart has read the argument, so the URL is read
            // here as well when it is still unset.
            if (jsonUrl == null) jsonUrl = getArguments().getString("url");
            // A new task is built on every visible transition because an AsyncTask instance can be
            // executed only once.
            dataColector.execute(jsonUrl);
            FestyventApplication.spotifyMusicService.setShowGlobal(false);

            FestyventApplication.youtubeAutoPlay = true;
            EventBus.getDefault().post(new ChangeSpotifyUi());

        } else {
            // Leaving the tab calls the adapter's onStop and gives the global Spotify display
            // back.
            if (liveCastAdapter != null)
                liveCastAdapter.onStop();

            FestyventApplication.spotifyMusicService.setShowGlobal(true);
            EventBus.getDefault().post(new ChangeSpotifyUi());

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_timeline, null, false);
        someDrawer = (SponsorSlidingDrawer) rootView.findViewById(R.id.performers_sliding_drawer);

        this.inflater = inflater;


        listView = (ListView) rootView.findViewById(R.id.fragment_timeline_list);
        listView.setDividerHeight(0);

        // The adapter outlives view recreation and keeps its items; the click callback reads the
        // listView field, so it always scrolls the list of the current view.
        if (liveCastAdapter == null)
            liveCastAdapter = new LiveCastAdapter(getActivity()
                    .getApplicationContext(), new ArrayList<YouTubeModel>(),
                    this, new onAdapterItemClick() {
                @Override
                public void itemClicked(int pos) {
                    listView.smoothScrollToPosition(pos);
                }
            });

        // A freshly inflated ListView has no adapter, so the kept adapter is attached again here.
        if (listView.getAdapter() == null)
            listView.setAdapter(liveCastAdapter);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The rows go with the list, so their thumbnail loaders are released; a new view's rows
        // initialize new ones.
        if (liveCastAdapter != null)
            liveCastAdapter.releaseLoaders();
        super.onDestroyView();
    }

    @Override
    public void YoutubeTaskComplete(ArrayList<YouTubeModel> youtubeObjects) {
        this.objects = youtubeObjects;


        // Only an empty adapter is filled, so fetches on later visits leave the first list in
        // place; with 5 rows already shown the count is 5 and nothing changes. Progress is closed
        // either way.
        if (liveCastAdapter.getCount() <= 0) {
            liveCastAdapter.setObjects(objects);
            liveCastAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().post(new DisplayProgress(false));
    }

    @Override
    public void YoutubeTaskError(String Error) {
        this.objects = new ArrayList<YouTubeModel>();

        DisplayProgress dp = new DisplayProgress(false);
        // The error text goes with the close event so the progress indicator's listener can report
        // it.
        dp.setCloseWithError(true,Error);
        EventBus.getDefault().post(dp);
    }

    @Override
    public void YoutubeTaskEmpty(Integer position) {

    }

    public interface onAdapterItemClick {
        public void itemClicked(int pos);
    }

    /**
     * Fetches a URL as text off the UI thread, then hides progress and either shows the
     * no-internet toast or logs the body.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        private String URL;
        private String tabName;
        private int index;
        private String email;

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String result = "";

            // Expects four parameters in this order: tab name, URL, index as a decimal integer,
            // email; fewer throws ArrayIndexOutOfBoundsException and a non-numeric index throws
            // NumberFormatException.
            this.tabName = params[0];
            this.URL = params[1];
            this.index = Integer.parseInt(params[2]);
            this.email = params[3];

            URL url = null;
            try {
                url = new URL(this.URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only an HTTP 200 body is read; any other status, a bad URL or an I/O error
                // leaves the result empty.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String line;
                    if (in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        while ((line = bufferedReader.readLine()) != null) {
                            result += line;
                        }
                    }
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            EventBus.getDefault().post(new DisplayProgress(false));

            // An empty result stands for no response, a non-200 status, an exception or an empty
            // 200 body alike.
            if (result.equals("")) {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

            } else {
                String[] splitted = result.split("\\n");
                String line;
                for (int i = 0; i < splitted.length; i++) {
                    line = splitted[i];
                    Log.d(TAGNAME, line);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, which the
     * visibility change on the drawer needs.
     */
    public void onEventMainThread(YoutubeVideoStarted yt)
    {
        FlurryAgent.logEvent("Watching the video on the LiveCastsFragment screen");

        someDrawer.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAGNAME, "Detaching fragment");

        super.onDetach();
        // If the platform's Fragment has no such field, the RuntimeException makes detaching
        // crash.
        try {
            // Reset the child fragment manager so it is not reused after detaching
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
