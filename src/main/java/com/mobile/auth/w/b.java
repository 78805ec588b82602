/*
 * Parses the string from the inherited c() as AllRBInfo JSON. When the response holds at least one
 * module, each module's credentials are decrypted into a VendorConfig and stored under an integer
 * vendor id. This runs once, at the end of the constructor, which also passes the request id and a
 * true or false flag to the inherited a overloads. e() returns the map, and isResultTimeout
 * reparses the same string to compare the result code with one constant. Any Throwable is handed
 * to ExceptionProcessor rather than thrown.
 */
package com.mobile.auth.w;

import android.util.SparseArray;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.gatewayauth.model.VendorConfig;
import com.mobile.auth.gatewayauth.model.psc_info_upload.AllRBInfo;
import com.mobile.auth.gatewayauth.model.psc_info_upload.Module;
import com.mobile.auth.gatewayauth.model.psc_info_upload.ModuleList;
import com.mobile.auth.gatewayauth.model.psc_info_upload.PnsVendorQueryResponse;
import com.mobile.auth.gatewayauth.model.psc_info_upload.Result;
import com.mobile.auth.gatewayauth.utils.AESUtils;

import java.util.List;

public class b extends a_2 {
    /**
     * 运营商网关账号配置
     */
    public SparseArray<VendorConfig> a = new SparseArray<>(3);

    public b(boolean isTestEnv, String testAppCert, String buildType) {
        super(isTestEnv, testAppCert, buildType);
        // f() runs after super returns, so c() and d() are read only once the base constructor has
        // finished.
        f();
    }

    @Override
    public boolean isResultTimeout() {
        try {
            // Reparsed on every call rather than cached. A null anywhere along response, result or
            // code gives false, and so does a parse error caught below.
            AllRBInfo allRBInfo = AllRBInfo.fromJson(c());
            if (allRBInfo != null) {
                PnsVendorQueryResponse pnsVendorQueryResponse
                    = allRBInfo.getResponse();
                if (pnsVendorQueryResponse != null) {
                    Result result
                        = pnsVendorQueryResponse.getResult();
                    if (result != null && "600015".equals(
                        result.getCode())) {
                        // 本次请求结果为轮询超时
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
        return false;
    }

    /**
     * Stops at the first null along response, result, module list and first module. Only a
     * non-null first module leads to a(true) and decryption; every earlier null ends at a(false).
     * For example, an empty module list reaches a(false). A thrown exception skips both calls.
     */
    private void f() {
        try {
            AllRBInfo allRBInfo = AllRBInfo.fromJson(c());
            if (allRBInfo != null) {
                PnsVendorQueryResponse pnsVendorQueryResponse
                    = allRBInfo.getResponse();
                if (pnsVendorQueryResponse != null) {
                    // Passed on before the result is checked, so the request id is forwarded even
                    // when no module follows.
                    a(pnsVendorQueryResponse.getRequest_id());
                    Result result
                        = pnsVendorQueryResponse.getResult();
                    if (result != null) {
                        ModuleList moduleList = result.getModule_list();
                        if (moduleList != null) {
                            List<Module> modules = moduleList.getModule();
                            if (modules != null && modules.size() > 0) {
                                Module module = modules.get(0);
                                if (module != null) {
                                    a(true);
                                    a(allRBInfo, d());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            a(false);
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }

    @Override
    public synchronized SparseArray<VendorConfig> e() {
        try {
            return a;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
                return null;
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
                return null;
            }
        }
    }

    private synchronized void a(AllRBInfo allRBInfo, String decryptKey) {
        List<Module> modules = null;
        try {
            PnsVendorQueryResponse pnsVendorQueryResponse
                = allRBInfo.getResponse();
            Result result = null;
            if (pnsVendorQueryResponse != null) {
                result = pnsVendorQueryResponse.getResult();
            }
            ModuleList module_list = null;
            if (result != null) {
                module_list = result.getModule_list();
            }
            if (module_list != null) {
                modules = module_list.getModule();
            }
            VendorConfig vendorConfig;
            for (Module module : modules) {
                vendorConfig = new VendorConfig();
                vendorConfig.setRequestId(pnsVendorQueryResponse.getRequest_id());
                // All three fields use the same decryption key. The vendor id is computed from the
                // decrypted vendor key, so decryption has to come first.
                vendorConfig.setVendorAccessId(AESUtils.decrypt(module.getVendor_access_id(), decryptKey));
                vendorConfig.setVendorAccessSecret(AESUtils.decrypt(module.getVendor_access_secret(), decryptKey));
                vendorConfig.setVendorKey(AESUtils.decrypt(module.getVendor_key(), decryptKey));
                int vendor = com.mobile.auth.gatewayauth.utils.c_2.a(vendorConfig.getVendorKey());
                // Modules whose id is 4 are not stored. For any other id, a later module with the
                // same id replaces the earlier entry.
                if (vendor != 4) {
                    a.put(vendor, vendorConfig);
                }
            }
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }
}
