/*
 * Loads one home's fetched list data into the in-memory caches and the preference store, using two
 * SerialTaskExecutor queues. The constructor converts the home response into homeBean and then
 * queues the work. The device queue fills the device, group, mesh and beacon caches, caches the
 * rooms, and puts the home into ThingHomeRelationCacheManager. The relation queue records which
 * meshes, groups, devices and rooms belong together, applies display orders, and reads the
 * optional relation JSON. run2 blocks until both queues drain, reports the cached home to the
 * callback, and then queues a background snapshot write. release must come after run2, because
 * run2 uses the callback and both queues.
 */
package com.calverex.sdk.home;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeDetailParseTask {
    /**
     * Source of every list processed here; all queued tasks read it when they run, not when they
     * are queued.
     */
    public ThingListDataBean listData;
    /**
     * Set from homeBean in parseHomeData before any task is queued; it is appended to most
     * preference keys, so a home with id 42 writes "s_home_data_devlist42".
     */
    public long homeId = 0;
    public IThingDevicePlugin devicePlugin;
    public IThingGroupPlugin groupPlugin;
    public IThingBlueMeshPlugin blueMeshPlugin;
    public IThingBlePlugin blePlugin;
    /**
     * When true, each device bean is filled through enrichDevice before it is added to the device
     * cache.
     */
    public boolean fetchDetail;
    /**
     * Converted once in parseHomeData; updateHomeCache later stores this same object in the
     * relation cache, and run2 reads it back by its home id.
     */
    public HomeBean homeBean;
    public HomeDetailCallback<HomeBean> callback;
    public static final String TASK_TAG = "AyscnParseHomeDetailTask";
    /**
     * Created on first use by postDeviceTask and holds the cache-filling work; run2 waits on it
     * first.
     */
    public SerialTaskExecutor deviceTask;
    /**
     * Created on first use by postRelationTask and holds the relation, sort and relation-JSON
     * work.
     */
    public SerialTaskExecutor relationTask;

    /**
     * Assigning detailHasLoaded to the primitive field unboxes it, so it must not be null.
     */
    public HomeDetailParseTask(ThingListDataBean listDataBean, Boolean detailHasLoaded, HomeDetailCallback<HomeBean> callback) {
        listData = listDataBean;
        // Plugins are looked up before parseHomeData queues work because every task checks them
        // for null; a missing plugin only skips the steps that need it.
        devicePlugin = PluginManager.service(IThingDevicePlugin.class);

        groupPlugin = PluginManager.service(IThingGroupPlugin.class);

        blueMeshPlugin = PluginManager.service(IThingBlueMeshPlugin.class);

        blePlugin = PluginManager.service(IThingBlePlugin.class);
        fetchDetail = detailHasLoaded;
        this.callback = callback;
        // Work is queued here in the constructor, so by the time run2 is called both queues
        // already hold their tasks.
        parseHomeData();
    }

    /**
     * Drops the callback and shuts down both queues; a later post would lazily create a fresh
     * executor.
     */
    public void release() {
        callback = null;
        if (relationTask != null) {
            relationTask.shutdown();
            relationTask = null;
        }
        if (deviceTask != null) {
            deviceTask.shutdown();
            deviceTask = null;
        }
    }

    /**
     * Waits for both task queues, then reports the cached home to the callback.
     */
    public void run2() {

        L.i(TASK_TAG, "start ");

        try {
            // Only the waiting and the cache read are timed, so the logged duration is time spent
            // blocked on the queues.
            long start = System.currentTimeMillis();

            L.i(TASK_TAG, "addProductList  finish ");
            // Waits for the device queue before the relation queue, so the caches are filled
            // before the final read.
            deviceTask.awaitCompletion();
            L.i(TASK_TAG, "devAndGroupTask  finish ");


            relationTask.awaitCompletion();
            L.i(TASK_TAG, "relationTask  finish ");


            // Reads the home from the relation cache, where the device queue's updateHomeCache
            // task put it.
            HomeBean cachedHome = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeBean.getHomeId());


            L.i(TASK_TAG, "parse  finish " + (System.currentTimeMillis() - start));

            callback.onSuccess(cachedHome);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        } finally {
            // The snapshot write is queued whatever the outcome, and onComplete always follows
            // onSuccess or onFailure.
            saveHomeDetailInfo();
            callback.onComplete();
        }

    }

    /**
     * Hands the writes to ThingExecutor's shared executor service, so run2 returns without waiting
     * for them. Each list is serialized with DisableCircularReferenceDetect and stored under a key
     * made of a fixed prefix plus homeId.
     */
    public final void saveHomeDetailInfo() {
        ThingExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The product list is written only when present, so an earlier value for this
                    // home is kept when it is null.
                    if (listData.getProductBeen() != null) {
                        PreferencesUtil.set("s_home_data_product_list" + homeId, JSONObject.toJSONString(listData.getProductBeen(),
                                SerializerFeature.DisableCircularReferenceDetect));
                    }

                    // Device beans are fetched again from the device cache by id, so the saved
                    // list holds whatever pushDeviceCaches left there. Own devices come first,
                    // then shared devices.
                    List<DeviceRespBean> beans = new ArrayList();
                    if (listData.getDeviceRespBeen() != null && devicePlugin != null) {
                        for (DeviceRespBean bean : listData.getDeviceRespBeen()) {
                            beans.add(devicePlugin.getDevListCacheManager().getDevRespBean(bean.getDevId()));
                        }
                    }


                    if (listData.getDeviceRespShareList() != null && devicePlugin != null) {
                        for (DeviceRespBean bean : listData.getDeviceRespShareList()) {
                            beans.add(devicePlugin.getDevListCacheManager().getDevRespBean(bean.getDevId()));
                        }
                    }
                    // Written even when nothing was collected, for example when devicePlugin is
                    // null, so the stored value becomes "[]".
                    PreferencesUtil.set("s_home_data_devlist" + homeId, JSONObject.toJSONString(beans,
                            SerializerFeature.DisableCircularReferenceDetect));


                    // Group ids go through the group cache the same way, own groups first, then
                    // shared ones.
                    List<GroupRespBean> groupRespBeans = new ArrayList<>();
                    if (listData.getGroupBeen() != null && groupPlugin != null) {
                        for (GroupRespBean bean : listData.getGroupBeen()) {
                            groupRespBeans.add(groupPlugin.getGroupCacheInstance().getGroupRespBean(bean.getId()));
                        }
                    }
                    if (listData.getGroupRespShareList() != null && groupPlugin != null) {
                        for (GroupRespBean bean : listData.getGroupRespShareList()) {
                            groupRespBeans.add(groupPlugin.getGroupCacheInstance().getGroupRespBean(bean.getId()));
                        }
                    }

                    // Like the device list, the group list is always written, even when it is
                    // empty.
                    PreferencesUtil.set("s_home_data_grouplist" + homeId, JSONObject.toJSONString(groupRespBeans,
                            SerializerFeature.DisableCircularReferenceDetect));


                    // Mesh, sig mesh, beacon and home-detail snapshots are written only when both
                    // the data and the matching plugin are present.
                    if (listData.getMeshBeen() != null && blueMeshPlugin != null) {
                        PreferencesUtil.set("s_home_data_blemesh_list" + homeId, JSONObject.toJSONString(listData.getMeshBeen(),
                                SerializerFeature.DisableCircularReferenceDetect));
                    }

                    if (listData.getSigMeshBeen() != null && blueMeshPlugin != null) {
                        PreferencesUtil.set("s_home_data_sigmesh_list" + homeId, JSONObject.toJSONString(listData.getSigMeshBeen(),
                                SerializerFeature.DisableCircularReferenceDetect));
                    }

                    if (listData.getBeacons() != null && blePlugin != null) {
                        PreferencesUtil.set("s_home_data_beacon_list" + homeId, JSONObject.toJSONString(listData.getBeacons(),
                                SerializerFeature.DisableCircularReferenceDetect));
                    }

                    //the home info
                    if (listData.getHomeResponseBean() != null) {
                        PreferencesUtil.set("s_home_detail" + homeId, JSONObject.toJSONString(listData.getHomeResponseBean(),
                                SerializerFeature.DisableCircularReferenceDetect));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    L.i(TASK_TAG, "saveHomeDetailInfo  fail ");
                }
            }
        });


    }

    /**
     * Queued on the device queue. Products are added before devices, so the product lookups in
     * enrichDevice can see this home's products.
     */
    public final void pushDeviceCaches() {
        postDeviceTask(new Runnable() {
            @Override
            public void run() {

                if (listData.getProductBeen() != null && devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().addProductList(listData.getProductBeen());
                }
                // Shared devices are flagged with setIsShare(true) before being added, so the
                // cache can tell them apart from owned ones; an empty list is skipped.
                if (listData.getDeviceRespShareList() != null && listData.getDeviceRespShareList().size() > 0 && devicePlugin != null) {
                    for (DeviceRespBean bean : listData.getDeviceRespShareList()) {
                        bean.setIsShare(true);
                        if (fetchDetail) {
                            enrichDevice(bean);
                        }
                    }
                    devicePlugin.getThingSmartDeviceInstance().addDevList(listData.getDeviceRespShareList());
                }
                // Owned devices are enriched the same way but keep their share flag unchanged.
                if (listData.getDeviceRespBeen() != null && listData.getDeviceRespBeen().size() > 0 && devicePlugin != null) {
                    for (DeviceRespBean bean : listData.getDeviceRespBeen()) {
                        if (fetchDetail) {
                            enrichDevice(bean);
                        }
                    }
                    devicePlugin.getThingSmartDeviceInstance().addDevList(listData.getDeviceRespBeen());
                }
                SystemClock.elapsedRealtime();


                // Owned groups are added as they are; shared groups below are flagged with
                // setShare(true) first.
                if (listData.getGroupBeen() != null && groupPlugin != null) {
                    groupPlugin.getGroupCacheInstance().addGroupList(listData.getGroupBeen());
                }

                if (listData.getGroupRespShareList() != null && listData.getGroupRespShareList().size() > 0 && groupPlugin != null) {
                    for (GroupRespBean bean : listData.getGroupRespShareList()) {
                        bean.setShare(true);
                    }
                    groupPlugin.getGroupCacheInstance().addGroupList(listData.getGroupRespShareList());
                }

            }
        });


    }


    /**
     * Queues two tasks on the device queue and two on the relation queue, plus a third relation
     * task when relation JSON is present. homeId is set first because each task's preference keys
     * use it.
     */
    public final void parseHomeData() {
        homeBean = HomeBeanConverter.convert(listData.getHomeResponseBean());
        homeId = homeBean.getHomeId();
        pushDeviceCaches();
        updateHomeCache();
        saveHomeRelations(listData);
        applySortOrder(listData);
        // An empty or null relation string queues nothing.
        if (!TextUtils.isEmpty(listData.getRelation())) {
            // Only failures while queuing are caught here; JSON parse errors happen later inside
            // the relation task.
            try {
                parseRelationJson(listData.getRelation(), homeBean.getHomeId(), listData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queued on the device queue after pushDeviceCaches. It updates the mesh, sig mesh and beacon
     * caches, then caches the rooms and the home.
     */
    public final void updateHomeCache() {

        postDeviceTask(new Runnable() {
            @Override
            public void run() {
                SystemClock.elapsedRealtime();

                if (listData.getMeshBeen() != null && blueMeshPlugin != null) {
                    blueMeshPlugin.getMeshInstance().updateBuleMesh(listData.getMeshBeen());
                }

                if (listData.getSigMeshBeen() != null && blueMeshPlugin != null) {
                    blueMeshPlugin.getSigMeshInstance().updateSigMesh(listData.getSigMeshBeen());
                }

                if (listData.getBeacons() != null && blePlugin != null) {
                    blePlugin.getThingBeaconManager().updateBeaconMesh(listData.getBeacons());
                }

                // Converts again only if homeBean is still unset.
                if (homeBean == null) {
                    homeBean = HomeBeanConverter.convert(listData.getHomeResponseBean());
                }


                RoomCacheHelper.getInstance().cacheRooms(homeBean.getRooms());
                // This is the home bean that run2 later reads back by id.
                ThingHomeRelationCacheManager.getInstance().putHomeBean(homeBean);
                SystemClock.elapsedRealtime();

                // Room ids are stored as strings, for example room 7 becomes "7", under
                // "home_relation_room" plus homeId. With no rooms nothing is written, so an
                // earlier value stays.
                if (homeBean.getRooms() != null && homeBean.getRooms().size() > 0) {
                    List<String> roomIds = new ArrayList<>();
                    for (RoomBean roomBean : homeBean.getRooms()) {
                        roomIds.add(String.valueOf(roomBean.getRoomId()));
                    }

                    ThingHomeRelationCacheManager.getInstance().addRoomListToHome(homeId, roomIds);

                    PreferencesUtil.set("home_relation_room" + homeId, JSONObject.toJSONString(roomIds));
                }
            }
        });
    }


    /**
     * Creates the device queue on the first call; all calls come from the constructor through
     * parseHomeData.
     */
    public final void postDeviceTask(Runnable runnable) {
        if (deviceTask == null) {
            deviceTask = new SerialTaskExecutor();
        }
        deviceTask.submit(runnable);

    }

    /**
     * Creates the relation queue lazily in the same way as postDeviceTask.
     */
    public final void postRelationTask(Runnable runnable) {
        if (relationTask == null) {
            relationTask = new SerialTaskExecutor();
        }
        relationTask.submit(runnable);
    }

    /**
     * Uses its listData parameter, which shadows the field. Mesh and sig mesh ids are merged into
     * one list, and that list is written even when empty.
     */
    public final void saveHomeRelations(final ThingListDataBean listData) {
        postRelationTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> meshIds = new ArrayList<>();
                if (listData.getMeshBeen() != null && listData.getMeshBeen().size() > 0) {
                    for (BlueMeshBean bean : listData.getMeshBeen()) {
                        meshIds.add(bean.getMeshId());
                    }
                }
                if (listData.getSigMeshBeen() != null && listData.getSigMeshBeen().size() > 0) {
                    for (SigMeshBean bean : listData.getSigMeshBeen()) {
                        meshIds.add(bean.getMeshId());
                    }
                }
                ThingHomeRelationCacheManager.getInstance().addMeshListToHome(homeId, meshIds);
                PreferencesUtil.set("home_relation_mesh" + homeId, JSONObject.toJSONString(meshIds));
                // The share relations are reset before the shared device and group ids are added.
                ThingHomeRelationCacheManager.getInstance().resetShareNode();

                ArrayList<String> shareDevIds = new ArrayList<>();
                if (listData.getDeviceRespShareList() != null && listData.getDeviceRespShareList().size() > 0) {
                    for (DeviceRespBean bean : listData.getDeviceRespShareList()) {
                        shareDevIds.add(bean.getDevId());
                    }
                }
                ThingHomeRelationCacheManager.getInstance().addShareDevListToPersonal(shareDevIds);
                // Shared device and group keys carry no homeId, so parsing another home overwrites
                // them.
                PreferencesUtil.set("personal_relation_dev", JSONObject.toJSONString(shareDevIds));

                ArrayList<String> shareGroupIds = new ArrayList<>();
                if (listData.getGroupRespShareList() != null && listData.getGroupRespShareList().size() > 0) {
                    for (GroupRespBean bean : listData.getGroupRespShareList()) {
                        shareGroupIds.add(String.valueOf(bean.getId()));
                    }
                }
                ThingHomeRelationCacheManager.getInstance().addShareGroupListToPersonal(shareGroupIds);
                PreferencesUtil.set("personal_relation_group", JSONObject.toJSONString(shareGroupIds));

                // Home group relations are written only when the home has groups; otherwise the
                // earlier value stays.
                if (listData.getGroupBeen() != null && listData.getGroupBeen().size() > 0) {
                    ArrayList<String> groupIds = new ArrayList<>();
                    for (GroupRespBean bean : listData.getGroupBeen()) {
                        groupIds.add(String.valueOf(bean.getId()));
                    }
                    ThingHomeRelationCacheManager.getInstance().addGroupListToHome(homeId, groupIds);
                    PreferencesUtil.set("home_relation_group" + homeId, JSONObject.toJSONString(groupIds));
                }

                // Maps device id to bean, so the mesh step below can find a device's parent by
                // looking up its mesh id.
                Map<String, DeviceRespBean> devMap = new ConcurrentHashMap<>();
                if (listData.getDeviceRespBeen() != null && listData.getDeviceRespBeen().size() > 0) {
                    ArrayList<String> devIds = new ArrayList<>();
                    for (DeviceRespBean bean : listData.getDeviceRespBeen()) {
                        devMap.put(bean.getDevId(), bean);
                        devIds.add(bean.getDevId());
                    }
                    ThingHomeRelationCacheManager.getInstance().addDevListToHome(homeId, devIds);
                    PreferencesUtil.set("home_relation_dev" + homeId, JSONObject.toJSONString(devIds));

                    // a device whose mesh id is another device's id is also listed under that device's mesh
                    Map<String, List<String>> meshDevMap = new ConcurrentHashMap<>();
                    // Example: device A has mesh id "M1" and device B has mesh id "A". Then "A"
                    // lists B, and "M1" lists A and B. Only one parent level is followed, so a
                    // grandchild is not added to "M1".
                    for (DeviceRespBean bean : listData.getDeviceRespBeen()) {
                        if (!TextUtils.isEmpty(bean.getMeshId())) {
                            if (!meshDevMap.containsKey(bean.getMeshId())) {
                                meshDevMap.put(bean.getMeshId(), new ArrayList<String>());
                            }
                            meshDevMap.get(bean.getMeshId()).add(bean.getDevId());
                            DeviceRespBean parent = devMap.get(bean.getMeshId());
                            if (parent != null && !TextUtils.isEmpty(parent.getMeshId())) {
                                if (!meshDevMap.containsKey(parent.getMeshId())) {
                                    meshDevMap.put(parent.getMeshId(), new ArrayList<String>());
                                }
                                meshDevMap.get(parent.getMeshId()).add(bean.getDevId());
                            }
                        }
                    }
                    if (!meshDevMap.isEmpty()) {
                        for (String key : meshDevMap.keySet()) {
                            ThingHomeRelationCacheManager.getInstance().addDevListToMesh(key, meshDevMap.get(key));
                            // Each mesh key gets its own preference entry, for example
                            // "mesh_relation_dev42M1" for home 42 and key "M1".
                            PreferencesUtil.set("mesh_relation_dev" + homeId + key, JSONObject.toJSONString(meshDevMap.get(key)));
                        }
                    }
                }
            }
        });
    }

    /**
     * Queued on the relation queue. For each sort entry it copies the home and room display orders
     * onto the cached group or device bean. It also groups the biz ids by room id. Entries of any
     * other biz type are ignored.
     */
    public final void applySortOrder(ThingListDataBean listData) {

        postRelationTask(new Runnable() {
            @Override
            public void run() {
                List<DeviceSortResponseBean> beans = listData.getDeviceSortResponseBeans();
                if (beans != null) {
                    IThingHomePlugin homePlugin = PluginManager.service(IThingHomePlugin.class);
                    IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
                    Map<String, List<String>> groupSet = new ConcurrentHashMap<>();
                    Map<String, List<String>> devSet = new ConcurrentHashMap<>();
                    for (DeviceSortResponseBean bean : beans) {
                        if (groupPlugin != null && bean.getBizType() == BizParentTypeEnum.GROUP.getType()) {
                            // The group biz id is parsed with Long.valueOf, so a non-numeric id
                            // throws inside the task.
                            GroupRespBean res = groupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(bean.getBizId()));
                            if (res != null) {
                                res.setHomeDisplayOrder(bean.getHomeDisplayOrder());
                                res.setDisplayOrder(bean.getDisplayOrder());
                            }
                            // Room ids ending in "-1" still get their display orders set but are
                            // left out of room relations. For example, "12" collects the id, while
                            // "55-1" does not.
                            if (!bean.getRoomId().endsWith("-1")) {
                                if (!groupSet.containsKey(bean.getRoomId())) {
                                    groupSet.put(bean.getRoomId(), new ArrayList<String>());
                                }
                                groupSet.get(bean.getRoomId()).add(bean.getBizId());
                            }
                        } else if (homePlugin != null && bean.getBizType() == BizParentTypeEnum.DEVICE.getType()) {
                            // Device beans are looked up through the home plugin's data instance,
                            // not through the device plugin.
                            DeviceRespBean respBean = homePlugin.getDataInstance().getDevRespBean(bean.getBizId());
                            if (respBean != null) {
                                respBean.setHomeDisplayOrder(bean.getHomeDisplayOrder());
                                respBean.setDisplayOrder(bean.getDisplayOrder());
                            }

                            if (!bean.getRoomId().endsWith("-1")) {
                                if (!devSet.containsKey(bean.getRoomId())) {
                                    devSet.put(bean.getRoomId(), new ArrayList<String>());
                                }
                                devSet.get(bean.getRoomId()).add(bean.getBizId());
                            }
                        }
                    }

                    for (String key : groupSet.keySet()) {
                        ThingHomeRelationCacheManager.getInstance().addGroupListToRoom(key, groupSet.get(key));

                        // Keys combine homeId and room id, for example "room_relation_group4212"
                        // for home 42 and room "12".
                        PreferencesUtil.set("room_relation_group" + homeId + key, JSONObject.toJSONString(groupSet.get(key)));
                    }

                    for (String key : devSet.keySet()) {
                        ThingHomeRelationCacheManager.getInstance().addDevListToRoom(key, devSet.get(key));
                        PreferencesUtil.set("room_relation_dev" + homeId + key, JSONObject.toJSONString(devSet.get(key)));
                    }
                }
            }
        });


    }

    /**
     * Expects top-level keys that are the string forms of the MESH and GROUP type values. Each
     * entry holds an "id" and a "children" object, which is keyed the same way.
     */
    public final void parseRelationJson(final String relation, final long relationHomeId, ThingListDataBean listData) {
        postRelationTask(new Runnable() {
            @Override
            public void run() {
                IThingGroupPlugin plugin = PluginManager.service(IThingGroupPlugin.class);
                JSONObject relationJson = JSONObject.parseObject(relation);
                // For each mesh, its child groups become the mesh's group list. Each cached group
                // bean also takes the localId and meshId from its JSON entry.
                JSONArray meshArray = relationJson.getJSONArray(String.valueOf(BizParentTypeEnum.MESH.getType()));
                if (meshArray != null) {
                    for (JSONObject meshJson : meshArray.toArray(new JSONObject[0])) {
                        String meshId = meshJson.getString("id");
                        JSONArray groupArray = meshJson.getJSONObject("children")
                                .getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                        if (groupArray != null) {
                            JSONObject[] groupJsons = groupArray.toArray(new JSONObject[0]);
                            ArrayList<String> groupIds = new ArrayList<>();
                            for (JSONObject groupJson : groupJsons) {
                                // getLong here is assigned to a primitive, while the group section
                                // below keeps a Long and skips entries without an id.
                                long groupId = groupJson.getLong("id");
                                groupIds.add(String.valueOf(groupId));
                                if (plugin != null) {
                                    GroupRespBean groupRespBean = plugin.getGroupCacheInstance().getGroupRespBean(groupId);
                                    if (groupRespBean != null) {
                                        groupRespBean.setLocalId(groupJson.getString("localId"));
                                        groupRespBean.setMeshId(groupJson.getString("meshId"));
                                    }
                                }
                            }
                            ThingHomeRelationCacheManager.getInstance().addGroupListToMesh(meshId, groupIds);
                            // Uses relationHomeId rather than the homeId field, so the key follows
                            // the id passed in.
                            PreferencesUtil.set("mesh_relation_group" + relationHomeId + meshId, JSONObject.toJSONString(groupIds));
                        }
                    }
                }
                // For each top-level group, its child device ids become the group's device list,
                // stored under "group_relation_dev" plus home id plus group id.
                JSONArray groupArray = relationJson.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                if (groupArray != null) {
                    for (JSONObject groupJson : groupArray.toArray(new JSONObject[0])) {
                        Long groupId = groupJson.getLong("id");
                        if (groupId != null) {
                            JSONArray devArray = groupJson.getJSONObject("children")
                                    .getJSONArray(String.valueOf(BizParentTypeEnum.DEVICE.getType()));
                            if (devArray != null) {
                                JSONObject[] devJsons = devArray.toArray(new JSONObject[0]);
                                ArrayList<String> devIds = new ArrayList<>();
                                for (JSONObject devJson : devJsons) {
                                    devIds.add(devJson.getString("id"));
                                }
                                ThingHomeRelationCacheManager.getInstance().addDevListToGroup(groupId, devIds);
                                PreferencesUtil.set("group_relation_dev" + relationHomeId + groupId, JSONObject.toJSONString(devIds));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the biz properties, the product reference and the standard product config from the
     * device's id and product id. Nothing changes when the device plugin is missing.
     */
    public static void fillDeviceInfo(DeviceRespBean bean) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        if (plugin != null) {
            bean.setDeviceBizPropBean(DeviceBizPropManager.getInstance().getDeviceBizPropBean(bean.getDevId()));
            bean.setProductRefBean(plugin.getThingSmartDeviceInstance().getProductRefBean(bean.getProductId()));
            bean.setProductStandardConfig(plugin.getThingSmartDeviceInstance().getStandardProductConfig(bean.getProductId()));
        }

    }

    /**
     * Used by pushDeviceCaches when fetchDetail is true; it simply delegates to fillDeviceInfo.
     */
    public static void enrichDevice(DeviceRespBean bean) {
        fillDeviceInfo(bean);
    }
}
