package app.discovery;

import app.core.manager.HandlerProvider;
import app.core.manager.PlatformCoreManager;
import app.util.EncryptionUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.DeviceServiceList;
import discovery.rpc.Service;
import platform.DeviceStore;
import platform.PlatformManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备管理类
 * 功能
 *  存储设备, 包含 设备和设备下所有Route(引流方式)
 */
public class DiscoveryStore {
    /**
     * Orders services by service id. A null id throws a NullPointerException.
     */
    private static ServiceComparator comparator = new ServiceComparator();//服务Service Route 比较器 比较服务id

    private static long saveHash(String hash, List<Service> entries) {
        PlatformManager platformManager = PlatformCoreManager.peekInstance();
        if (platformManager != null) {
            HandlerProvider hashHandlerProvider = platformManager.getService(HandlerProvider.class);
            DeviceStore deviceStore = hashHandlerProvider.getHandler();
            if (deviceStore != null) {
                return deviceStore.insertRoutes(hash, entries);
            } else {
                Logger.logTrace("DiscoveryStore", "hash service provider doesn't exist");
            }
        }
        // -1 means no platform or no handler. getHandler() is called without a null check on the
        // provider.
        return -1;
    }

    public static class ServiceComparator implements Comparator<Service> {
        @Override
        public int compare(Service o1, Service o2) {
            return o1.getServiceId().compareTo(o2.getServiceId());
        }
    }

    /**
     * Purge period in milliseconds
     *
     * 清理周期, 默认12 小时
     */
    private final long expiryMillis;

    /**
     * Value passed to the hash store when purging hashes
     *
     * 清理 hash 时 传给 数据库的 参数, 默认 2000
     */
    private final int cacheTtl;

    /**
     * Device count above which entries without an enabled route are purged
     *
     * 超过该设备数时 清理 无可用 Route 的设备, 默认 300
     */
    private final int maxDevices;

    /**
     * 设备映射表
     * String 为 UUid
     * DeviceServicesRecord 为 设备 和 设备支持服务Route 集合
     */
    private final Map<String, DeviceServicesRecord> devices;

    private Timer purgeTimer;

    private void purgeHashes() {
        PlatformManager platformManager = PlatformCoreManager.peekInstance();
        if (platformManager != null) {
            HandlerProvider hashHandlerProvider = platformManager.getService(HandlerProvider.class);
            DeviceStore deviceStore = hashHandlerProvider.getHandler();
            if (deviceStore != null) {
                // The cacheTtl value is passed to the store on every purge tick.
                deviceStore.setListeningPort(cacheTtl);
            }
        }
    }

    /**
     *
     * 默认构造, 设置 设备数上限为 300
     * hash 清理参数为 2000
     * 清理周期为 12 小时
     */
    public DiscoveryStore() {
        // For example, 1000 * 12 * 3600 = 43,200,000 ms, which is 12 hours.
        this(300, 2000, 1000L * 12 * 3600);
    }

    /**
     *
     * @param maxDevices 设备数上限, 超过后清理 无可用 Route 的设备
     * @param ttll 清理 hash 时 传给 数据库的 参数
     * @param expiry 清理周期 ms
     *
     * 功能
     *  构造方法
     *  设置 设备数上限, hash 清理参数, 清理周期
     *  初始化 devices, 存储 设备数据
     *  新建 Timer, 以 expiry 为周期, 定时清理 旧设备 和 hash 缓存
     */
    public DiscoveryStore(int maxDevices, int ttll, long expiry) {
        this.maxDevices = maxDevices;
        this.cacheTtl = ttll;
        this.expiryMillis = expiry;
        // The local device is always put in first, so getLocalServices() can rely on its entry.
        this.devices = new HashMap<String, DeviceServicesRecord>(maxDevices);
        //获取本地设备信息, 存入 devices
        this.devices.put(CymeRenUtil.getLocalUuid(), new DeviceServicesRecord(CymeRenUtil.getLocalDevice(true)));
        purgeTimer = new Timer("Purging thread");
        TimerTask purgeTask = new TimerTask() {
            @Override
            public void run() {
                purgeStale();
                purgeHashes();
            }
        };
        // The first purge runs after one full period, not right away. The timer thread is not a
        // daemon and is never cancelled here.
        purgeTimer.schedule(purgeTask, expiry, expiry);
    }

    /**
     *
     * @param services 服务/设备路由集合
     * @return 服务/设备路由集合生成的 hash 值
     *
     * 功能
     *  根据 services 生成 Hash
     *  1 排序, 根据服务id 先后进行排序 (会修改传入的集合)
     *  2 Hash 最多保留前 10 位
     *  services 为空时 返回 空串的 Hash
     */
    public static String hashServices(List<Service> services) {
        if (services == null || services.isEmpty()) {
            // The empty case is not truncated, while the non-empty case keeps at most 10
            // characters, so the two can differ in length.
            return EncryptionUtil.hashString("");
        } else {
            // Sorting makes the hash independent of input order and reorders the caller's list in
            // place.
            Collections.sort(services, comparator);
            String hashed = EncryptionUtil.hashString(services.toString());
            int hashMax = hashed.length() > 10 ? 10 : hashed.length();
            return hashed.substring(0, hashMax);
        }
    }

    /**
     *
     * @param services 服务/设备路由集合
     * @param deviceInfo 设备信息
     * @return 满足 设备类型等级 的 service, services 为 null 时返回 null
     * 功能
     *  过滤 给定 service集合, 只保留 满足 给定deviceInfo 设备类型等级 的 service
     */
    public static List<Service> servicesForDevice(List<Service> services, Device deviceInfo) {
        List<Service> ret;
        if (services == null) {
            ret = null;
        } else {
            ret = new ArrayList<Service>();
            int typeLevel = CymeRenUtil.getDeviceTypeLevel(deviceInfo);
            for (Service service : services) {
                if (CymeRenUtil.meetsPriority(service, typeLevel)) {
                    ret.add(service);
                }
            }
        }
        return ret;
    }

    /**
     *
     * @param cdsId 设备 Id, 仅用于日志
     * @param services 服务/设备路由集合
     * 功能
     *  保存 服务集合的 hash 和 服务集合 到 数据库中
     *
     */
    public static void saveServices(String cdsId, List<Service> services) {
        // Nothing is stored for null or empty lists, and no error is raised.
        if (services == null || services.isEmpty()) {
            Logger.logDebug("DiscoveryStore", "services is in valid, don't save to database");
            return;
        }
        String hash = hashServices(services);
        if (StringUtil.isNullOrEmpty(hash)) {
            Logger.logInfo("DiscoveryStore", "services are not empty, but snapshot hash is empty");
        } else {
            Logger.logTrace("DiscoveryStore", String.format("Adding hash %s for services from device %s", hash, cdsId));
            if (saveHash(hash, services) == -1) {
                Logger.logInfo("DiscoveryStore", "Fail to save hash services pair into database");
            }
        }
    }

    /**
     *
     * @param services 服务集合
     * 功能
     *  以服务Id 对服务集合排序
     */
    public static void sortServices(List<Service> services) {
        if (services == null) {
            Logger.logInfo("DiscoveryStore", "Invalid input null services, can't sort");
        } else {
            Collections.sort(services, comparator);
        }
    }

    /**
     *
     * @param deviceId 设备 Uuid
     * 功能
     *  获取 Uuid 设备 设备及服务的缓存
     */
    public synchronized DeviceServicesRecord getEntry(String deviceId) {
        return devices.get(deviceId);
    }

    /**
     *
     * @param deviceId 设备Uuid
     * @param includeDisabled 为 true 时 只返回 存在可用 Route 的设备
     * @return 获取的 Uuid 的设备
     *
     * 功能
     *  根据 给定 deviceId 获取设备, 本地设备 直接返回
     *  1 includeDisabled 为 true, 只在 记录存在可用 Route 时 返回设备
     *  2 includeDisabled 为 false, 不论 可用 还是 不可用, 均返回
     */
    public synchronized Device getDevice(String deviceId, boolean includeDisabled) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return null;
        }

        if (deviceId.equals(CymeRenUtil.getLocalUuid())) {
            return CymeRenUtil.getLocalDevice(true);
        }

        DeviceServicesRecord record = getEntry(deviceId);
        if (record != null) {
            // Reads as (includeDisabled && hasEnabledRoute) || !includeDisabled. When the flag is
            // false every record matches.
            if ((includeDisabled && record.hasEnabledRoute() || !includeDisabled)) {
                return record.getDeviceInfoFor(includeDisabled);
            }
        }
        return null;
    }

    /**
     *
     * @param entry 字典集
     * 以 includeDisabled 为 true 获取 字典集对应的 设备
     */
    public synchronized Device entryToDevice(Map.Entry<String, DeviceServicesRecord> entry) {
        return entryToDevice(entry, true);
    }

    /**
     *
     * @param entry 字典集
     * @param includeDisabled 为 true 时 只返回 存在可用 Route 的设备
     * @return 返回 从 字典集中 获取的 需要的设备
     *
     * 功能
     *  取出 字典集中 设备Uuid, 和 设备及设备路由服务信息
     *  本地设备 直接返回
     *  若 includeDisabled 为 true, 缓存记录存在 可用 Route 则返回该设备 否则返回空
     *  若 includeDisabled 为 false, 直接返回 缓存设备
     *
     */
    public synchronized Device entryToDevice(Map.Entry<String, DeviceServicesRecord> entry, boolean includeDisabled) {
        if (entry == null) {
            return null;
        }
        String uuid = entry.getKey();
        DeviceServicesRecord record = entry.getValue();
        if (StringUtil.isNullOrEmpty(uuid) || record == null) {
            return null;
        } else if (CymeRenUtil.getLocalUuid().equals(uuid)) {//始终返回可用得本地设备
            return CymeRenUtil.getLocalDevice(true);
        } else if (includeDisabled && record.hasEnabledRoute() || !includeDisabled) {
            return record.getDeviceInfoFor(includeDisabled);
        } else {
            return null;
        }
    }

    /**
     *
     * @param deviceId 设备 uuid
     * @param serviceId 服务Id
     * @return 设备存在可用 Route 时 返回 该服务, 否则返回空
     */
    public synchronized Service getService(String deviceId, String serviceId) {
        DeviceServicesRecord record = getEntry(deviceId);
        return record != null && record.hasEnabledRoute() ? record.getService(serviceId) : null;
    }

    /**
     * Not synchronized itself. It reads local services through synchronized methods, then hashes
     * and saves them outside the lock.
     */
    public List<Service> saveSnapshot() {
        Device local = CymeRenUtil.getLocalDevice(false);
        List<Service> localServices = getLocalServices();
        saveServices(local.getUuid(), localServices);
        return localServices;
    }

    /**
     *
     * @param includeDisabled 为 true 时 只返回 存在可用 Route 的设备
     * @return 设备集
     *
     * 功能
     *  遍历 所有设备记录, 以 entryToDevice 取出 设备, 获取 设备集
     */
    public synchronized List<Device> getDevices(boolean includeDisabled) {
        List<Device> ret = new ArrayList<Device>(devices.size());
        for (Map.Entry<String, DeviceServicesRecord> entry : devices.entrySet()) {
            Device d = entryToDevice(entry, includeDisabled);
            if (d != null) {
                ret.add(d);
            }
        }
        return ret;
    }

    /**
     *
     * @param loadedExplorer 加载的 监听器
     * 功能
     *  遍历本地设备存储, 对每条 设备记录 禁用 给定 发现器
     */
    public synchronized void removeExplorerEntries(DiscoveryListener loadedExplorer) {
        for (Map.Entry<String, DeviceServicesRecord> entry : devices.entrySet()) {
            DeviceServicesRecord record = entry.getValue();
            if (record != null) {
                record.disableExplorer(loadedExplorer);
            }
        }
    }

    /**
     *
     * @param explorer 指定发现器
     * @param info 设备信息对象
     *
     * @return 设备记录 是否 有更新
     * 功能
     *  查找 给定设备 记录, 不存在 则新建, 再以 给定 发现器 更新 该记录
     */
    public synchronized boolean addDevice(DiscoveryListener explorer, Device info) {
        String uuid = info.getUuid();
        DeviceServicesRecord entry = devices.get(uuid);//查找 该设备 记录
        boolean updated = false;
        if (entry == null) {//新建该设备记录
            entry = new DeviceServicesRecord(info);
            devices.put(uuid, entry);
            updated = true;
        }
        // Non-short-circuit |= makes sure the explorer update always runs, even for a new record.
        updated |= entry.updateExplorer(explorer, info);
        return updated;
    }

    /**
     *
     * @param service 服务和路由
     * @param info 设备信息
     *
     * 功能
     *  将 给定 服务Service Route 添加到存储中
     *  若 服务Id 为空, 则 不支持添加存储
     */
    public synchronized boolean addService(Service service, Device info) {
        String uuid = info.getUuid();
        boolean updated = false;
        if (StringUtil.isNullOrEmpty(service.getServiceId())) {
            Logger.logDebug("DiscoveryStore", "Empty service id from " + uuid + " is not supported");
        } else {
            // A device first seen through a service gets a record created from that service.
            if (!devices.containsKey(uuid)) {
                DeviceServicesRecord entry = new DeviceServicesRecord(info, service);
                devices.put(uuid, entry);
                updated = true;
            } else {
                updated = devices.get(uuid).addService(service);
            }
        }
        return updated;
    }

    public synchronized Device getDeviceInfo(String deviceId) {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return null;
        }

        Device deviceInfo = null;
        DeviceServicesRecord record = getEntry(deviceId);
        if (record != null) {
            deviceInfo = record.getDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     *
     * @param transport 服务 Id, 为空时 不按服务过滤
     * @param includeDisabled 传给 设备记录 的 状态标记
     * 功能
     *  返回 所有设备, 若 transport 不为空, 只保留 存在该服务 且 该服务 满足 设备类型等级 的设备
     */
    public synchronized List<Device> getDevicesByTransport(String transport, boolean includeDisabled) {
        List<Device> ret = new ArrayList<Device>();
        for (Map.Entry<String, DeviceServicesRecord> entry : devices.entrySet()) {
            DeviceServicesRecord record = entry.getValue();
            // Records are not null-checked here; a null value from retainLocalDevice would throw.
            Device deviceInfo = record.getDeviceInfoFor(includeDisabled);
            if (deviceInfo == null) {
                continue;
            }
            if (!StringUtil.isNullOrEmpty(transport)) {
                Service localService = record.getServiceIfState(includeDisabled, transport);
                if (localService == null || !CymeRenUtil.meetsPriority(localService, CymeRenUtil.getDeviceTypeLevel(deviceInfo))) {
                    continue;
                }
            }

            ret.add(deviceInfo);//设备添加到 ret
        }

        return ret;
    }

    /**
     *
     * 功能
     *  保持本地设备
     *  1 从 devices 取出 本地设备 记录
     *  2 清除 devices, 以 本地设备  uuid 为 key, 放回 该记录
     */
    public synchronized void retainLocalDevice() {
        String local = CymeRenUtil.getLocalUuid();
        // If the local entry is missing, null is put back under the local UUID.
        DeviceServicesRecord retained = devices.remove(local);//取出 本地设备 记录
        devices.clear();//清除其他设备, 只保留本地设备记录
        devices.put(local, retained);
    }

    /**
     *
     * 设置该设备, 禁用 发现器
     */
    public synchronized boolean removeDeviceFromExplorer(DiscoveryListener loadedExplorer, Device uuid) {
        String deviceId = uuid.getUuid();
        if (devices.containsKey(deviceId)) {
            return devices.get(deviceId).disableExplorer(loadedExplorer);
        } else {
            return false;
        }
    }

    /**
     *
     * @param deviceId 设备Id
     * @param serviceId Service 的 Id
     * @return 设备 指定 servideId的设备服务Route 移除 情况
     */
    public synchronized boolean removeService(String deviceId, String serviceId) {
        // Throws a NullPointerException when the device has no entry.
        return getEntry(deviceId).removeService(serviceId);
    }

    /**
     *
     * @return 设备列表
     *
     * 功能
     *  获取 每个设备 及其 满足 设备类型等级 的 服务 Route
     */
    public synchronized List<DeviceServiceList> getDeviceSnapshots() {
        List<DeviceServiceList> ret = new ArrayList<DeviceServiceList>();
        for (Map.Entry<String, DeviceServicesRecord> entry : devices.entrySet()) {
            Device deviceInfo = entryToDevice(entry);
            if (deviceInfo != null) {
                List<Service> services = entry.getValue().getAllServices();
                ret.add(new DeviceServiceList(deviceInfo, servicesForDevice(services, deviceInfo)));
            }
        }
        return ret;
    }

    public synchronized List<Service> getServices(String deviceId) {
        DeviceServicesRecord entry = getEntry(deviceId);
        if (entry != null) {
            return entry.getAllServices();
        } else {
            return Collections.emptyList();
        }
    }

    public synchronized String getServicesHash() {
        return hashServices(getLocalServices());
    }

    public List<Service> loadServices(String deviceId) {
        // Falls back to an immutable empty list, so callers must not modify the result.
        List<Service> result = Collections.emptyList();
        if (!StringUtil.isNullOrEmpty(deviceId)) {
            PlatformManager platformManager = PlatformCoreManager.peekInstance();
            if (platformManager != null) {
                HandlerProvider hashHandlerProvider = platformManager.getService(HandlerProvider.class);
                DeviceStore deviceStore = hashHandlerProvider.getHandler();
                if (deviceStore != null) {
                    List<Service> routes = deviceStore.getRoutes(deviceId);
                    if (routes != null) {
                        result = routes;
                    }
                }
            }
        }
        return result;
    }

    public synchronized List<Service> getLocalServices() {
        DeviceServicesRecord entry = getEntry(CymeRenUtil.getLocalUuid());
        // Requires the local entry; a null entry throws.
        return entry.getServicesByState(true);
    }

    public boolean hasSavedServices(String deviceId) {
        PlatformManager platformManager = PlatformCoreManager.peekInstance();
        if (platformManager != null) {
            HandlerProvider hashHandlerProvider = platformManager.getService(HandlerProvider.class);
            DeviceStore deviceStore = hashHandlerProvider.getHandler();
            if (deviceStore != null) {
                return deviceStore.isRegistered(deviceId);
            } else {
                Logger.logTrace("DiscoveryStore", "hash service provider doesn't exist");
            }
        }
        return false;
    }

    public synchronized void purgeStale() {
        // Purging happens only above maxDevices, and then every record without an enabled route is
        // removed, which can bring the count well below the limit.
        if (devices.size() > maxDevices) {
            Iterator<Map.Entry<String, DeviceServicesRecord>> iter = devices.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceServicesRecord> item = iter.next();
                DeviceServicesRecord entry = item.getValue();
                if (entry != null && !entry.hasEnabledRoute()) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping.
                    iter.remove();
                }
            }
        }
    }
}
