/*
 * Fragment for one tutorial page: the index given to newInstance picks which page layout it
 * inflates.
 */
package tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.midalor.evaristo.R;

public class TutorialFragment extends Fragment {
    private int page;

    /**
     * Stores the page index in the argument bundle, so a fragment recreated through the empty
     * constructor reads it back in onCreate.
     */
    public static TutorialFragment newInstance(int page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("img", page);
        fragment.setArguments(args);
        return fragment;
    }

    private int[] leftImgList = {R.drawable.tutorial_socialandnews, R.drawable.tutorial_bookmarks, R.drawable.tutorial_tags, R.drawable.tips};
    private String[] tittleList = {"Social and News", "Bookmarks", "Tags", "Tips"};
    private String[] descriptionList = {"On your timeline you can quickly access all your social networks.", "Bookmarks allow you to save content and view it later.", "Tags allow you to easily filter the content on your timeline.", "View in-depth tips to get a better understanding of our great features."};

    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            page = getArguments().getInt("img");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int layout = 0;

        // Only indices 0 and 1 map to a page layout here. Every other index goes through the
        // default case and chooses none.
        switch (page) {
            case 0:
                layout = R.layout.tutorials_screen1;
                break;
            case 1:
                layout = R.layout.tutorials_screen2;
                break;
            case 2:
            default:
                break;
        }

        return getActivity().getLayoutInflater().inflate(layout, container, false);
    }

}
