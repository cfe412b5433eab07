package tv.huan.ad.db.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdUploadInfo;

/**
 * Stand-in for the Huan ad SDK's local database: the boot ad records and the exposure history to
 * upload, kept in memory for the running application. The lists returned are the stored ones.
 */
public class AdDBManagerImpl {
    private static AdDBManagerImpl instance;
    private final Context app;
    private final List<AdBootInfo> bootAdInfos = new ArrayList<>();
    private final List<AdUploadInfo> uploadInfos = new ArrayList<>();

    private AdDBManagerImpl(Context app) {
        this.app = app;
    }

    public static synchronized AdDBManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new AdDBManagerImpl(app);
        }
        return instance;
    }

    public List<AdBootInfo> getListBootAdInfo() {
        return bootAdInfos;
    }

    public List<AdUploadInfo> getListAdUploadInfo() {
        return uploadInfos;
    }

    public void saveListAdUploadInfo(List<AdUploadInfo> list) {
        uploadInfos.addAll(list);
    }

    public void removeAllAdUploadInfo() {
        uploadInfos.clear();
    }
}
