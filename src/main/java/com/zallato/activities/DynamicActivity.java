/*
 * Drives one dynamic screen. onCreate sets up a ViewRegistry and a ViewBuilder that share it, then
 * POSTs to the screen url, and applyAnswer routes each JSON answer to rebuild the screen, edit
 * nodes or edit menus. Clicks, editor actions, menu, context-menu and dialog callbacks map a view
 * or menu item id to a node id in the registry and run that node's action, usually another POST
 * carrying its service group's values. Lifecycle callbacks hand players and ad views to the
 * builder and save state variables on pause.
 */
package com.zallato.activities;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.zallato.appstream.vivlos.debugStaging.R;
import com.zallato.core.AppStreamApp;
import com.zallato.core.FormValues;

import app.activity.ExternalActivityLauncher;
import app.dialog.AlertDialogLauncher;
import app.dialog.DatePickerLauncher;
import app.dialog.TimePickerLauncher;
import app.dialog.ViewBuilder;
import app.index.StateVariableIndex;
import app.model.AttributeMap;
import app.model.StateSync;
import app.model.ViewRegistry;
import app.network.CachedRequester;
import app.network.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one screen document, fetched from the app url or from the url in the "context" extra,
 * and runs the actions of its widgets and menu items.
 */
public class DynamicActivity extends AppCompatActivity {

    /**
     * Shared with uiBuilder, which fills it; every handler resolves ids through it.
     */
    public ViewRegistry widgetTree;
    public ViewBuilder uiBuilder;

    // Options-menu changes from answers, applied again each time the options menu is rebuilt, for
    // as long as the screen they came with is on show.
    private ArrayList<JSONObject> menuPayloads = new ArrayList<JSONObject>();
    /**
     * The registry the stored payloads belong to, compared by identity to tell whether they still
     * apply.
     */
    private ViewRegistry menuPayloadTree;

    /**
     * One listener instance serves every clickable view, and the clicked view's id picks the node.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleWidgetAction(view, null, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        // The registry is created first because the builder is given it, and both exist before any
        // answer can arrive.
        widgetTree = new ViewRegistry();
        uiBuilder = new ViewBuilder(this, widgetTree);
        AppStreamApp.setCurrentActivity(this);

        // Without a "context" extra, the app's own url is loaded with no parameters.
        String screenUrl = getIntent().getStringExtra("context");
        sendRequest(screenUrl != null ? screenUrl : AppStreamApp.getAppUrl(), new HashMap<String, String>());
    }

    /**
     * POSTs params as JSON to url through the gateway. A url starting with "/" is taken relative
     * to the app url.
     */
    private void sendRequest(String url, Map<String, String> params) {
        // Example: "/save" with app url U becomes U + "/save"; any other url is used as given.
        if (url.startsWith("/"))
            url = AppStreamApp.getAppUrl() + url;

        new CachedRequester(this).makeRequest(Request.Method.POST, url, params, new RequestCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // A JSONException thrown while applying the answer propagates out of this
                // callback.
                applyAnswer(response);
            }

            @Override
            public void onError(String error) {
                // A failed request only shows a toast, and the screen stays as it was.
                Toast.makeText(DynamicActivity.this, "Request failed: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An answer with "menus" changes menus, one with "modify" changes nodes of the screen on show,
     * and one tagged "screen" replaces the screen.
     */
    private void applyAnswer(JSONObject answer) throws JSONException {
        // Checked in this order, so an answer with both "menus" and "modify" only changes menus,
        // and an answer matching none of the three is ignored.
        if (answer.has("menus")) {
            uiBuilder.applyMenuTree(answer);
        } else if (answer.has("modify")) {
            uiBuilder.applyNodeTree(answer);
        } else if ("screen".equals(answer.optString("tag"))) {
            uiBuilder.loadScreen(answer);
            uiBuilder.renderScreen(answer);
        }
    }

    /**
     * Runs the action of the node behind a view, or behind a menu item by its numeric id.
     */
    public void handleWidgetAction(View view, MenuItem item, Object extra) {
        // When view is null, item must be given. An id with no entry gives a null node id, the
        // lookup then finds no node, and nothing runs.
        String nodeId = view != null ? widgetTree.getViewIdMap().get(view.getId()) : widgetTree.getIndexMap().get(item.getItemId());
        AttributeMap node = widgetTree.getNodeMap().get(nodeId);
        if (node != null) {
            // A fresh, empty params map: a click sends only what its service group collects.
            runAction(node, new HashMap<String, String>());
        }
    }

    /**
     * A node with service and serviceGroup sends its group's values, with params, to the service;
     * one with Activity:url starts that activity; one with Dialog:* keys shows the dialog.
     */
    private void runAction(AttributeMap node, HashMap<String, String> params) {
        String service = node.getAttribute("service");
        String serviceGroup = node.getAttribute("serviceGroup");
        // A service takes priority over the other actions: a node with service, serviceGroup and
        // Dialog:title sends the request and shows no dialog, and a node with none of these keys
        // does nothing.
        if (service != null && serviceGroup != null) {
            // Form values are added after params, so a form value with the same name replaces the
            // caller's entry.
            params.putAll(FormValues.collectFormValues(this, widgetTree, serviceGroup));
            sendRequest(service, params);
        } else if (node.getAttributes().containsKey("Activity:url")) {
            new ExternalActivityLauncher(this, node).launch();
        } else if (node.getAttributes().containsKey("Dialog:title") || node.getAttributes().containsKey("Dialog:msg")) {
            showDialogWidget(node);
        }
    }

    public void handleEditorAction(TextView textField) {
        // The text field is handled like a clicked view and found by its view id.
        handleWidgetAction(textField, null, null);
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    // The search item's query goes with its request under the item's node id.
    public void handleMenuItemAction(MenuItem item, String query) {
        // Expects the item to map to a node; an unknown item id throws NullPointerException at
        // getId below.
        AttributeMap node = widgetTree.getNodeMap().get(widgetTree.getIndexMap().get(item.getItemId()));
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: a search item for node "q" with query "shoes" sends q=shoes, unless the service
        // group's form also has a value named "q", which replaces it.
        params.put(node.getId(), query);
        runAction(node, params);
    }

    // Called from page script, off the UI thread.
    public void processServiceRequestWithParams(final String serviceGroup, final String service, final HashMap<String, String> argsAndValues) {
        // Posted to the UI thread because it reads widgets and starts a request; this method
        // returns at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = FormValues.collectFormValues(DynamicActivity.this, widgetTree, serviceGroup);
                // Here the script's arguments are added last, so they replace form values with the
                // same name, the opposite order from runAction.
                params.putAll(argsAndValues);
                sendRequest(service, params);
            }
        });
    }

    // Called from page script, off the UI thread.
    public void runLaunchAction(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built from a mode string rather than a node, and the url is set before
                // launching.
                ExternalActivityLauncher launcher = new ExternalActivityLauncher(DynamicActivity.this, "launch");
                launcher.setLaunchUrl(url);
                launcher.launch();
            }
        });
    }

    public void showDialogWidget(AttributeMap node) {
        String dialogType = node.getAttribute("Dialog:type");
        // The dialog type is matched ignoring case; a missing or any other type shows an alert
        // dialog.
        if ("DatePicker".equalsIgnoreCase(dialogType)) {
            new DatePickerLauncher(this, node).show();
        } else if ("TimePicker".equalsIgnoreCase(dialogType)) {
            new TimePickerLauncher(this, node).show();
        } else {
            new AlertDialogLauncher(this, node).show();
        }
    }

    /**
     * The chosen item, items, date or time lands in the dialog's target component.
     */
    public void handleDialogResult(Bundle result) {
        AttributeMap target = widgetTree.getNodeMap().get(result.getString("Dialog:targetComponentId"));
        // Falls back from the selected item to the date and then to the time, so with no item but
        // a date, the date is used.
        CharSequence value = result.getCharSequence("Dialog:selectedItem",
                result.getCharSequence("Dialog:selectedDate", result.getCharSequence("Dialog:selectedTime")));
        if (result.containsKey("Dialog:selectedItems")) {
            // A multi-choice result replaces the single value: items ["a", "b"] become "a,b".
            value = android.text.TextUtils.join(",", result.getCharSequenceArrayList("Dialog:selectedItems"));
        }
        // An unknown target id or no value leaves every widget unchanged.
        if (target != null && value != null) {
            StateSync.setWidgetValue(this, value.toString(), target);
        }
    }

    // A declined dialog changes nothing.
    public void onDialogStateSaved(Bundle state) {
    }

    /**
     * With toMemory, stores every state variable's widget value; otherwise puts the stored values
     * back into the widgets.
     */
    public void syncStateVariables(boolean toMemory) {
        for (Map.Entry<String, StateVariableIndex> stateVariable : widgetTree.getStateVariables().entrySet()) {
            // A state variable may be bound to several nodes, and each one is synced in turn under
            // the variable's name.
            for (String id : stateVariable.getValue().getIds()) {
                if (toMemory) {
                    StateSync.syncStateToMemory(this, stateVariable.getKey(), widgetTree.getNodeMap().get(id));
                } else {
                    StateSync.syncStateToWidget(this, stateVariable.getKey(), widgetTree.getNodeMap().get(id));
                }
            }
        }
    }

    public void updateMenuPayload(JSONObject menuNode) {
        // The first payload for a new registry clears the ones kept for the previous screen.
        if (menuPayloadTree != widgetTree) {
            menuPayloads.clear();
            menuPayloadTree = widgetTree;
        }
        menuPayloads.add(menuNode);
        // Makes the system rebuild the menu, which replays every stored payload in arrival order.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (widgetTree.getRootNode() == null) {
            // Returning false keeps the options menu hidden until a screen has been loaded.
            return false;
        }
        uiBuilder.buildOptionsMenu(menu);
        // Payloads from an earlier registry are skipped even before updateMenuPayload clears them.
        if (menuPayloadTree == widgetTree) {
            for (JSONObject menuPayload : menuPayloads) {
                try {
                    uiBuilder.applyMenuObject(menu, menuPayload);
                } catch (JSONException e) {
                    // A bad payload is logged and skipped, and the others are still applied.
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_via) {
            new ExternalActivityLauncher(this, "share").launch();
        } else if (item.getItemId() == R.id.appstream_home) {
            sendRequest(AppStreamApp.getAppUrl(), new HashMap<String, String>());
        } else {
            // Any other item is a menu node, found through the registry's index map.
            handleWidgetAction(null, item, null);
        }
        // Every item counts as handled, so the superclass never sees it.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The builder fills the context menu for the long-pressed view, and the chosen item comes
        // back through onContextItemSelected.
        uiBuilder.registerContextMenu(menu, view);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        handleWidgetAction(null, item, null);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiBuilder.initializePlayersOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiBuilder.initializePlayersOnResume();
        uiBuilder.resumeAdViews();
    }

    @Override
    protected void onPause() {
        // A closed app keeps its state variables, usePrefs ones in preferences.
        syncStateVariables(true);
        // Player positions are saved before the next call releases the players.
        uiBuilder.savePlayerPositions(false);
        uiBuilder.releasePlayersOnPause();
        uiBuilder.pauseAdViews();
        super.onPause();
    }

    @Override
    protected void onStop() {
        uiBuilder.releasePlayersOnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ad views are destroyed before the superclass tears the activity down.
        uiBuilder.destroyAdViews();
        super.onDestroy();
    }
}
