package tv.huan.ad.net;

/** Stand-in for the Huan ad SDK's ad material callback: the material arrives as JSON. */
public interface IAdMaterialCallback {
    void requestSuccess(String json);

    void requestFail(Exception e);
}
