/*
 * Asks the MdidSdkHelper library for the device's advertising ids and hands them to one
 * IdsCallback at most once. executeObtainIds starts the lookup. Depending on the return code, the
 * answer either arrives later through OnSupport or is reported at once as unsupported with empty
 * ids. Both paths go through the private onIdsCallback, whose flag drops any second delivery.
 */
package com.galveno.jlcore;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.galveno.jlcore.proxy.SupplementIdsInfo;
import com.jl.common.tools.Logger;

public class SupplementIds implements IIdentifierListener {

    private IdsCallback idsCallback;
    /**
     * This field is volatile so that a flag set on one path is seen by the other, which may run on
     * a different thread.
     */
    private volatile boolean isCallback = false;

    public SupplementIds(IdsCallback idsCallback){
        this.idsCallback = idsCallback;
    }

    public void executeObtainIds(Context context){
        // This object is passed as the listener, so the library's delayed answer lands in
        // OnSupport.
        int code = callFromReflect(context);
        //any other code than the delayed-result one means no ids will arrive via OnSupport
        if (code != 1008614){
            onIdsCallback(false, "", "", "");
        }
        Logger.info("JINTERNAL", "execute return code:%d", code);
    }

    private int callFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier pIdSupplier) {
        // With no supplier there are no ids to read, so an unsupported result with empty strings
        // is delivered instead.
        if (pIdSupplier == null) {
            Logger.info("JINTERNAL", "IdSupplier is null, Can't get ids");
            onIdsCallback(false, "", "", "");
            return;
        }

        String oaid = pIdSupplier.getOAID();
        String vaid = pIdSupplier.getVAID();
        String aaid = pIdSupplier.getAAID();

        Logger.info("JINTERNAL", "Supplement Ids Callback, isSupport:%b, oaid:%s, vaid:%s, aaid:%s", isSupport, oaid, vaid, aaid);

        onIdsCallback(isSupport, oaid, vaid, aaid);
    }

    private void onIdsCallback(boolean isSupport, String oaid, String vaid, String aaid){
        // This check blocks a second delivery, for example when OnSupport fires after the empty
        // result was already sent.
        if (idsCallback == null || isCallback){
            return;
        }
        isCallback = true;
        idsCallback.onIdsCallback(new SupplementIdsInfo(isSupport, oaid, vaid, aaid));
    }

    public interface IdsCallback{
        void onIdsCallback(SupplementIdsInfo ids);
    }
}
