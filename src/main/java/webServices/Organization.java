/*
 * Downloads the organization's tag setup and stores it on the application object in the shape the
 * app uses. The response is parsed into a model with one optional section per network, plus
 * pipeline, read-list and general sections. Each section present is converted into a Source
 * holding format, entity and state groups made of simple and group tags. Nothing is returned: the
 * result is visible only through the application object once the asynchronous request succeeds. On
 * a parse or network problem the value already stored is left in place.
 */
package webServices;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import models.organization.MainGroup;
import models.organization.MyOrganizationObject;
import models.organization.Source;
import models.organization.TagType;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.http.Header;

import utils.MidalorHttpClient;

public class Organization {

    public static void getOrganizationTags(Context context) {
        MidalorHttpClient client = new MidalorHttpClient();
        // The URL is built from a string resource, so the base address here does not depend on the
        // endpoint constants.
        client.get(context.getResources().getString(R.string.end_point) + "/organization", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                String response = new String(responseBody);

                Gson gson = new Gson();
                models.organization.Organization org = null;
                try {
                    org = gson.fromJson(response, models.organization.Organization.class);
                }catch (JsonParseException e){
                    Log.e("FRED", e.getMessage());
                }
                // An empty or unparsable body ends here without replacing what the application
                // object already holds.
                if (org == null) {
                    return;
                }

                // Sections missing from the response are left unset on the new object.
                MyOrganizationObject myObject = new MyOrganizationObject();
                if (org.getFacebook() != null) {
                    Source source = tranformOrganizationObject(org.getFacebook());
                    myObject.setFacebook(source);
                }
                if (org.getLinkedin() != null) {
                    Source source = tranformOrganizationObject(org.getLinkedin());
                    myObject.setLinkedin(source);
                }
                if (org.getTwitter() != null) {
                    Source source = tranformOrganizationObject(org.getTwitter());
                    myObject.setTwitter(source);
                }
                if (org.getFeedly() != null) {
                    Source source = tranformOrganizationObject(org.getFeedly());
                    myObject.setFeedly(source);
                }
                if (org.getPipeline() != null) {
                    Source source = tranformOrganizationObject(org.getPipeline());
                    myObject.setPipeline(source);
                }
                if (org.getReadlist() != null) {
                    Source source = tranformOrganizationObject(org.getReadlist());
                    myObject.setReadlist(source);
                }
                if (org.getGeneral() != null) {
                    Source source = tranformOrganizationObject(org.getGeneral());
                    myObject.setGeneral(source);
                }

                // The whole object is replaced at once, only after every present section has been
                // converted.
                MidalorApplication.getInstance().setMyOrganizationObject(myObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body can be null on a network failure, and new String(null) would throw; the
                // try keeps that from escaping the handler.
                try {
                    Log.d("FRED", "FAIL: " + new String(responseBody) + "status code: " + statusCode);
                }catch (Exception e){}
            }
        });
    }

    // converts a network's tags into a Source of format, entity and state groups
    private static Source tranformOrganizationObject(models.organization.Organization.Network network){

        // Each section fills its own list, which becomes the tag list of one named MainGroup. A
        // section absent from the network leaves that group unset on the Source.
        List<TagType> listFormat = new ArrayList<>();
        List<TagType> listEntities = new ArrayList<>();
        List<TagType> listState = new ArrayList<>();

        Source source = new Source();
        if (network.getFormat() != null) {
            // set simples tags
            for (String s : network.getFormat().getTag()) {
                TagType tt = new TagType();
                tt.setName(s);
                tt.setType(MyOrganizationObject.Type.SIMPLE);
                listFormat.add(tt);
            }
            // An activity list that is null or empty adds no group entry.
            if (network.getFormat().getGroup() != null && network.getFormat().getGroup().getActivity() != null && !network.getFormat().getGroup().getActivity().isEmpty()) {
                TagType tt = new TagType();
                tt.setName("activity");
                tt.setType(MyOrganizationObject.Type.GROUP);
                tt.setGroupTags(network.getFormat().getGroup().getActivity());
                listFormat.add(tt);
            }
            // main group
            MainGroup format = new MainGroup();
            format.setGroupName("format");
            format.setTags(listFormat);
            source.setFormat(format);
        }

        if (network.getEntity() != null) {
            // set group and simple tags
            if (network.getEntity().getGroup() != null && network.getEntity().getGroup().getPage() != null && !network.getEntity().getGroup().getPage().isEmpty()) {
                TagType tt = new TagType();
                tt.setName("page");
                tt.setType(MyOrganizationObject.Type.GROUP);
                tt.setGroupTags(network.getEntity().getGroup().getPage());
                listEntities.add(tt);
            }
            if (network.getEntity().getGroup() != null && network.getEntity().getGroup().getFriend() != null && !network.getEntity().getGroup().getFriend().isEmpty()) {
                TagType tt = new TagType();
                tt.setName("friend");
                tt.setType(MyOrganizationObject.Type.GROUP);
                tt.setGroupTags(network.getEntity().getGroup().getFriend());
                listEntities.add(tt);
            }
            if (network.getEntity().getTag() != null) {
                for (String s : network.getEntity().getTag()){
                    TagType tt = new TagType();
                    tt.setName(s);
                    tt.setType(MyOrganizationObject.Type.SIMPLE);
                    listEntities.add(tt);
                    Log.d("FRED", "Add " + s);
                }
            }
            // main group
            MainGroup entity = new MainGroup();
            entity.setGroupName("entity");
            entity.setTags(listEntities);
            source.setEntity(entity);
        }

        // State holds only simple tags, with no group entries.
        if (network.getState() != null) {
            // set simples tags
            for (String s : network.getState().getTag()) {
                TagType tt = new TagType();
                tt.setName(s);
                tt.setType(MyOrganizationObject.Type.SIMPLE);
                listState.add(tt);
            }
            // main group
            MainGroup state = new MainGroup();
            state.setGroupName("state");
            state.setTags(listState);
            source.setState(state);
        }
        return source;
    }
}
