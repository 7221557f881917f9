/*
 * Rebuilds one home's in-memory state from JSON strings stored through PreferencesUtil. The
 * constructor looks up the device, group, mesh and BLE plugins and immediately submits three jobs
 * to one lazily created SerialTaskExecutor: home detail with its room, mesh, group and device
 * relations; products, mesh networks and devices; and groups. Each job reads keys formed from a
 * prefix plus homeId, skips absent entries and pushes the parsed beans into the plugins or
 * ThingHomeRelationCacheManager. execute is called afterwards. It calls release on the executor,
 * then passes the cached HomeBean for this home to the callback and ends with onFinish.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.BeaconMeshBean;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.List;

/**
 * 从本地缓存中异步解析家庭详情及其关联关系，并填充到各个缓存中
 */
public class AsyncParseLocalHomeDetailTask {
    public static final String TAG = "AyscnParseNewLocalHomeDetailTask";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public HomeDetailCallback callback;
    /**
     * Appended to every per-home key; for example, homeId 42 reads "s_home_detail42".
     */
    public long homeId;
    public IThingDevicePlugin devicePlugin;
    public IThingGroupPlugin groupPlugin;
    public IThingBlueMeshPlugin blueMeshPlugin;
    public IThingBlePlugin blePlugin;
    /**
     * Created by the first submit and shared by all three load jobs; execute calls release on it.
     */
    public SerialTaskExecutor taskExecutor;

    /**
     * Construction already submits all load jobs; the result reaches the callback only through
     * execute.
     */
    public AsyncParseLocalHomeDetailTask(long homeId, HomeDetailCallback callback) {
        this.callback = callback;
        this.homeId = homeId;
        devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        groupPlugin = PluginManager.service(IThingGroupPlugin.class);
        blueMeshPlugin = PluginManager.service(IThingBlueMeshPlugin.class);
        blePlugin = PluginManager.service(IThingBlePlugin.class);
        loadAllData();
    }

    /**
     * 依次提交家庭详情、产品及设备、群组的加载任务
     */
    public final void loadAllData() {
        // Submission order is home detail, then products and devices, then groups.
        loadHomeDetail();
        loadProductsAndDevices();
        loadGroups();
    }

    /**
     * 加载Product、BlueMesh、SigMesh、Beacon及设备列表
     */
    public final void loadProductsAndDevices() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A missing key yields the default empty string, so each block below runs only
                // when something was stored; productLoad is the start time for the cost logs.
                long productLoad = SystemClock.elapsedRealtime();
                String productListJson = PreferencesUtil.getString("s_home_data_product_list" + homeId, "");
                if (!TextUtils.isEmpty(productListJson)) {
                    List<ProductBean> result = JSONObject.parseArray(productListJson, ProductBean.class);
                    // devicePlugin is null-checked here and in the device block, so product and
                    // device lists are skipped when that plugin is absent.
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().addProductList(result);
                    }
                }

                String meshListJson = PreferencesUtil.getString("s_home_data_blemesh_list" + homeId, "");
                if (!TextUtils.isEmpty(meshListJson)) {
                    List<BlueMeshBean> meshBeanList = JSONObject.parseArray(meshListJson, BlueMeshBean.class);
                    blueMeshPlugin.getMeshInstance().updateBuleMesh(meshBeanList);
                }

                String sigMeshListJson = PreferencesUtil.getString("s_home_data_sigmesh_list" + homeId, "");
                if (!TextUtils.isEmpty(sigMeshListJson)) {
                    List<SigMeshBean> meshBeanList = JSONObject.parseArray(sigMeshListJson, SigMeshBean.class);
                    blueMeshPlugin.getSigMeshInstance().updateSigMesh(meshBeanList);
                }

                String beaconMeshListJson = PreferencesUtil.getString("s_home_data_beacon_list" + homeId, "");
                if (!TextUtils.isEmpty(beaconMeshListJson)) {
                    List<BeaconMeshBean> meshBeanList = JSONObject.parseArray(beaconMeshListJson, BeaconMeshBean.class);
                    blePlugin.getThingBeaconManager().updateBeaconMesh(meshBeanList);
                }

                String devJson = PreferencesUtil.getString("s_home_data_devlist" + homeId, "");
                // Measured from productLoad, so this figure includes the product and mesh parsing
                // above as well as the device read.
                L.d(TAG, "addDev  1 sp :" + (SystemClock.elapsedRealtime() - productLoad));
                if (!TextUtils.isEmpty(devJson)) {
                    long jsonstart = SystemClock.elapsedRealtime();
                    List<DeviceRespBean> deviceRespBeanList = JSONArray.parseArray(devJson, DeviceRespBean.class);
                    L.d(TAG, "addDev  1 json :" + (SystemClock.elapsedRealtime() - jsonstart));
                    long liststart = SystemClock.elapsedRealtime();
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().addDevList(deviceRespBeanList);
                    }
                    L.d(TAG, "addDev  1 list :" + (SystemClock.elapsedRealtime() - liststart));
                }
                L.d(TAG, "addDev cost:" + (SystemClock.elapsedRealtime() - productLoad));
            }
        });
    }

    /**
     * 加载Group分组
     */
    public final void loadGroups() {
        submit(new Runnable() {
            @Override
            public void run() {
                long groupStart = SystemClock.elapsedRealtime();
                String groupListJson = PreferencesUtil.getString("s_home_data_grouplist" + homeId, "");
                // The group list reaches the group plugin's cache only when the key holds JSON and
                // groupPlugin exists.
                if (!TextUtils.isEmpty(groupListJson)) {
                    List<GroupRespBean> groupList = JSONObject.parseArray(groupListJson, GroupRespBean.class);
                    if (groupPlugin != null) {
                        groupPlugin.getGroupCacheInstance().addGroupList(groupList);
                    }
                }
                L.d(TAG, "addGroup cost:" + (SystemClock.elapsedRealtime() - groupStart));
            }
        });
    }

    /**
     * 加载家庭明细
     */
    public final void loadHomeDetail() {
        submit(new Runnable() {
            @Override
            public void run() {
                long startTime = SystemClock.elapsedRealtime();
                // One try wraps all relation loading, so a parse error or bad id stops the rest of
                // this job; the catch only logs it, and finally logs the total cost.
                try {
                    String homeStr = PreferencesUtil.getString("s_home_detail" + homeId, "");
                    if (!TextUtils.isEmpty(homeStr)) {
                        HomeBean homeBean = HomeBeanConverter.convert(JSONObject.parseObject(homeStr, HomeResponseBean.class));
                        // Rooms are cached before the HomeBean is stored; execute later reads that
                        // stored HomeBean back by homeId.
                        RoomCacheHelper.getInstance().cacheRooms(homeBean.getRooms());
                        ThingHomeRelationCacheManager.getInstance().putHomeBean(homeBean);
                    }

                    L.d(TAG, "addHomDetail cost:" + (SystemClock.elapsedRealtime() - startTime));

                    // Relation keys join homeId and the child id with no separator: homeId 42 and
                    // room "7" give "room_relation_dev427" and "room_relation_group427".
                    String roomids = PreferencesUtil.getString("home_relation_room" + homeId, "");
                    L.d(TAG, "S_HOME_RELATION_ROOM_V1:roomids:" + roomids);
                    if (!TextUtils.isEmpty(roomids)) {
                        List<String> roomIdList = JSONObject.parseArray(roomids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addRoomListToHome(homeId, roomIdList);
                        // Each room listed under the home has its device ids and group ids read
                        // separately; a room with neither stored is still added to the home.
                        for (String s:
                                roomIdList) {
                            String roomdevids = PreferencesUtil.getString("room_relation_dev" + homeId + s, "");
                            L.d(TAG, "S_HOME_ROOM_RELATION_DEV_V1:roomdevids:" + roomdevids);
                            if (!TextUtils.isEmpty(roomdevids)) {
                                List<String> roomDevidList = JSONObject.parseArray(roomdevids, String.class);
                                ThingHomeRelationCacheManager.getInstance().addDevListToRoom(s, roomDevidList);
                            }
                            String roomgroupids = PreferencesUtil.getString("room_relation_group" + homeId + s, "");
                            L.d(TAG, "S_HOME_ROOM_RELATION_GROUP_V1:roomgroupids:" + roomgroupids);
                            if (!TextUtils.isEmpty(roomgroupids)) {
                                List<String> roomGroupList = JSONObject.parseArray(roomgroupids, String.class);
                                ThingHomeRelationCacheManager.getInstance().addGroupListToRoom(s, roomGroupList);
                            }
                        }
                    }
                    String meshids = PreferencesUtil.getString("home_relation_mesh" + homeId, "");
                    if (!TextUtils.isEmpty(meshids)) {
                        List<String> meshIds = JSONObject.parseArray(meshids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addMeshListToHome(homeId,meshIds);
                        // Meshes follow the same pattern as rooms, with device and group lists
                        // keyed per mesh id.
                        for (String s:
                                meshIds) {
                            String mesh_relation_devids = PreferencesUtil.getString("mesh_relation_dev" + homeId + s, "");
                            if (!TextUtils.isEmpty(mesh_relation_devids)) {
                                List<String> mesh_relation_devids_list = JSONObject.parseArray(mesh_relation_devids, String.class);
                                ThingHomeRelationCacheManager.getInstance().addDevListToMesh(s,mesh_relation_devids_list);
                            }
                            String mesh_relation_groupids = PreferencesUtil.getString("mesh_relation_group" + homeId + s, "");
                            if (!TextUtils.isEmpty(mesh_relation_groupids)) {
                                List<String> mesh_relation_groupids_list = JSONObject.parseArray(mesh_relation_groupids, String.class);
                                ThingHomeRelationCacheManager.getInstance().addGroupListToMesh(s,mesh_relation_groupids_list);
                            }
                        }
                    }
                    String groupids = PreferencesUtil.getString("home_relation_group" + homeId, "");
                    if (!TextUtils.isEmpty(groupids)) {
                        List<String> groupIds = JSONObject.parseArray(groupids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addGroupListToHome(homeId, groupIds);
                        for (String s :
                                groupIds) {
                            String groupDevIdsStr = PreferencesUtil.getString("group_relation_dev" + homeId + s, "");
                            if (!TextUtils.isEmpty(groupDevIdsStr)) {
                                List<String> groupDevidsList = JSONObject.parseArray(groupDevIdsStr, String.class);
                                // Group ids must be numeric: "1001" becomes 1001, while a
                                // non-numeric id throws NumberFormatException, which the outer
                                // catch logs, skipping the home device list and personal relations
                                // below.
                                ThingHomeRelationCacheManager.getInstance().addDevListToGroup(Long.parseLong(s), groupDevidsList);
                            }
                        }
                    }
                    String devids = PreferencesUtil.getString("home_relation_dev" + homeId, "");
                    if (!TextUtils.isEmpty(devids)) {
                        List<String> devIdList = JSONObject.parseArray(devids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addDevListToHome(homeId, devIdList);
                    }

                    // The personal shared-device and shared-group keys carry no homeId, so every
                    // home's load reads the same two entries.
                    String personal_relation_devids = PreferencesUtil.getString("personal_relation_dev", "");
                    if (!TextUtils.isEmpty(personal_relation_devids)) {
                        List<String> personalRelationDevIdList = JSONObject.parseArray(personal_relation_devids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addShareDevListToPersonal(personalRelationDevIdList);
                    }

                    String personal_relation_groupids = PreferencesUtil.getString("personal_relation_group", "");
                    if (!TextUtils.isEmpty(personal_relation_groupids)) {
                        List<String> personalRelationGroupIdList = JSONObject.parseArray(personal_relation_groupids, String.class);
                        ThingHomeRelationCacheManager.getInstance().addShareGroupListToPersonal(personalRelationGroupIdList);
                    }
                } catch (Exception e) {
                    L.d(TAG, "err:" + e.getMessage());
                } finally {
                    L.d(TAG, "addHomeRelationTask cost:" + (SystemClock.elapsedRealtime()-startTime));
                }
            }
        });
    }

    /**
     * Synchronized, so overlapping calls run one at a time; the logged alltime covers only the
     * release call.
     */
    public synchronized void execute() {
        L.i(TAG, "  start ");
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();

            if (taskExecutor != null) {
                taskExecutor.release();
            }

            L.i(TAG, "GetHomeDetailFromNewLocal : alltime:"+(SystemClock.elapsedRealtime()-elapsedRealtime)+"ms");

            // Reads whatever loadHomeDetail stored in ThingHomeRelationCacheManager; an exception
            // in this block goes to onError instead of onSuccess.
            HomeBean homeBean = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeId);
            callback.onSuccess(homeBean);
        } catch (Exception e) {
            callback.onError(e);
        } finally {
            L.i(TAG, "localTask  finish ");
            // onFinish runs last on both the success path and the error path.
            callback.onFinish();
        }

    }

    /**
     * Not synchronized; here it is reached only from the constructor's loadAllData, on a single
     * thread.
     */
    public final void submit(Runnable runnable) {
        if (taskExecutor == null) {
            taskExecutor = new SerialTaskExecutor();
        }
        taskExecutor.submit(runnable);
    }
}
