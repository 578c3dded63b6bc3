/*
 * Helper that walks config battery entries 1 to 5 in order and returns at the first that resolves,
 * with the code naming that entry. Entries 1 to 3 are attached as they are, and entry 4 is
 * attached under a key chosen by whether its target package has a launch intent. Entry 5 is tried
 * only when the device name is in a fixed list and a system XML file declares a given local
 * security policy. It then opens a Settings fragment with this package as the argument. Autostart,
 * overlay and usage come from the base class.
 */
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.permission.ConfigResult;
import app.permission.IntentResult;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamsungHelper extends BaseAutostartHelper {
    public SamsungHelper(ConfigResult config) {
        super(config);
    }

    /**
     * Parses the XML file and returns true when any CscFeature_Common_ConfigLocalSecurityPolicy
     * element's first child has the value ChinaNalSecurity. A missing file, a parse error or no
     * match gives false.
     */
    private boolean hasChinaNalPolicy() {
        try {
            File othersXml = new File("/system/csc/others.xml");
            if (!othersXml.exists()) {
                return false;
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(othersXml);
            Element otherRoot = document.getDocumentElement();
            NodeList localSecurity = otherRoot.getElementsByTagName("CscFeature_Common_ConfigLocalSecurityPolicy");
            if (localSecurity == null)
                return false;
            for (int index = 0; index < localSecurity.getLength(); index++) {
                // Only the first child is compared, so the policy value must be the element's
                // leading text node.
                Node policy = localSecurity.item(index).getFirstChild();
                if (policy != null && "ChinaNalSecurity".equals(policy.getNodeValue())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean isSamsungDeviceListed(Context context) {
        // Compared with TextUtils.equals, so a null device name simply matches nothing.
        String deviceName = Build.DEVICE;
        String[] samsungDevices = {"ja3g", "ja3gchnduos", "ja3gduosctc", "jactivelte", "jactivelteatt",
                "jactivelteskt", "jaltektt", "jaltelgt", "jalteskt", "jflte", "jflteaio", "jflteatt",
                "jfltecan", "jfltecri", "jfltecsp", "jfltelra", "jflteMetroPCS", "jflterefreshspr",
                "jfltespr", "jfltetfnatt", "jfltetfntmo", "jfltetmo", "jflteusc", "jfltevzw", "jfltevzwpp",
                "jftdd", "jfvelte", "jfwifi", "jgedlte", "jsglte", "ks01lte", "ks01ltektt", "ks01ltelgt",
                "ks01lteskt", "mproject3g", "mprojectlteatt", "mprojectltektt", "mprojectltelgt",
                "mprojectlteskt", "mprojectqlte", "SC-04E", "serrano3g", "serranods", "serranolte",
                "serranoltebmc", "serranoltektt", "serranoltekx", "serranoltelra", "serranoltespr",
                "serranolteusc", "serranoltevzw", "serranove3g", "serranovelte", "serranovolteatt"};
        for (int listIndex = 0; listIndex < samsungDevices.length; listIndex++) {
            if (TextUtils.equals(samsungDevices[listIndex], deviceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            Intent bgAction1 = config.batteryIntents.get(1);
            if (canHandle(context, bgAction1)) {
                bgResult.code = 1;
                bgResult.attach(bgAction1);
                bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction1;
                return bgResult;
            }
            Intent bgAction2 = config.batteryIntents.get(2);
            if (canHandle(context, bgAction2)) {
                bgResult.code = 2;
                bgResult.attach(bgAction2);
                bgAction2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction2;
                return bgResult;
            }

            Intent bgAction3 = config.batteryIntents.get(3);
            if (canHandle(context, bgAction3)) {
                bgResult.code = 3;
                bgResult.attach(bgAction3);
                bgAction3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction3;
                return bgResult;
            }

            Intent bgAction4 = config.batteryIntents.get(4);
            //判断可处理
            if (canHandle(context, bgAction4)) {
                // Starts true, so the j5 key is used when the intent is null, has no component, or
                // the lookup throws. Only a null launch intent for the component's package
                // switches to the s8 key.
                boolean isJ5 = true;
                if (bgAction4 != null) {
                    ComponentName componentName = bgAction4.getComponent();
                    if (componentName != null) {
                        try {
                            String targetPackage = componentName.getPackageName();
                            Intent targetAction = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
                            isJ5 = (targetAction != null);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }

                bgResult.code = 4;
                bgResult.attachWithKey(bgAction4, isJ5 ? "samsung_j5" : "samsung_s8");
                bgAction4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction4;
                return bgResult;
            }

            // Entry 5 requires both the device list and the policy. The list check runs first, so
            // the XML is parsed only on listed devices.
            if (!isSamsungDeviceListed(context) || !hasChinaNalPolicy()) {
                return bgResult;
            }
            Intent nalAction = config.batteryIntents.get(5);
            if (canHandle(context, nalAction)) {
                nalAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extras ask the Settings activity to open the named fragment with a bundle
                // holding this app's package name.
                nalAction.putExtra(":settings:show_fragment", "SecuritySettings");
                Bundle bundle = new Bundle(1);
                bundle.putString("package", context.getPackageName());
                nalAction.putExtra(":settings:show_fragment_args", bundle);
                bgResult.code = 5;
                bgResult.intent = nalAction;
                return bgResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bgResult;
    }
}
