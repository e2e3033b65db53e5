/*
 * Reads a whisperplay XML resource into two public lists, service descriptions and DIAL
 * application descriptions, each built by the supplied ServiceFactory. parse stores the account
 * hint and walks the document with a pull parser. Each loop consumes start tags until the next
 * event is not a start tag, which ends that level. A service's or application's child elements are
 * copied into a request object that the factory turns into the result, and entries missing their
 * required id come back as null. The parser is closed once the root element has been walked.
 */
package auth.device;

import android.content.Context;
import android.content.res.XmlResourceParser;

import app.discovery.DescribedLifecycle;
import app.discovery.ServiceDescribed;
import app.util.Logger;
import app.util.StringUtil;
import discovery.rpc.FeatureFlags;
import discovery.rpc.SecurityLevel;
import discovery.rpc.ServiceId;
import lib.connect.core.platform.ProtocolRequest;
import lib.connect.core.platform.ServiceFactory;
import lib.connect.core.platform.ServiceInfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhisperConfigParser {
    private final Context context;
    private final ServiceFactory factory;
    private String accountHint;
    /**
     * Filled by parse and read directly by callers. Entries accumulate across calls because
     * nothing here clears them.
     */
    public List<ServiceDescribed> services = new LinkedList<ServiceDescribed>();
    public List<DescribedLifecycle> dialApplications = new LinkedList<DescribedLifecycle>();

    public WhisperConfigParser(Context context, ServiceFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    /**
     * Called with the parser on an application start tag; it reads child elements until the next
     * event that is not a start tag. Each recognized child's text fills one field of the request.
     */
    private DescribedLifecycle parseDialApplication(XmlResourceParser parser) throws IOException, XmlPullParserException {
        ProtocolRequest description = new ProtocolRequest();
        description.context = context;
        description.accountHint = accountHint;
        
        while(parser.next() == XmlPullParser.START_TAG) {
            String tagname = parser.getName();
            if(tagname.equals("dialid")) {
                description.dialId = parser.nextText();
            } else if (tagname.equals("startAction")) {
                description.startAction = parser.nextText();
            } else if (tagname.equals("optionalInfo")) {
                description.optionalInfo = parser.nextText();
            } else if (tagname.equals("authorizedDomain")) {
                description.authorizedDomain = parser.nextText();
            } else {
                Logger.logInfo("CymerenConfig", "Imparseable Tag " + tagname);
            }
        }
        
        // dialid is the only required field; without it no application is created and null is
        // returned.
        if(StringUtil.isNullOrEmpty(description.dialId)) {
            Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Dial application name must be specified");
            return null;
        }
        
        return factory.create(description);
    }
    
    /**
     * Called with the parser on a service start tag. Singular tags add one entry, while the plural
     * wrappers accessLevels, securities and flags read each child's text in an inner loop until
     * the wrapper's end tag.
     */
    private ServiceDescribed parseService(XmlResourceParser parser) throws IOException, XmlPullParserException {
        ServiceInfo serviceDescription = new ServiceInfo();
        serviceDescription.context = context;
        serviceDescription.deviceName = accountHint;

        SecurityLevel security = null;
        ServiceId routeId = null;
        
        while(parser.next() == XmlPullParser.START_TAG) {
            String tagname = parser.getName();
            if(tagname.equals("sid")) {
                serviceDescription.serviceName = parser.nextText();
            } else if (tagname.equals("accessLevel")) {
                // A value that ServiceId cannot parse is logged and skipped, leaving routes added
                // earlier intact.
                routeId = ServiceId.fromString(parser.nextText());
                if(routeId != null)
                    serviceDescription.routes.add(routeId);
                else
                    Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Access Level Not Parsed");
            } else if (tagname.equals("accessLevels")) {
                while(parser.next() == XmlPullParser.START_TAG) {
                    routeId = ServiceId.fromString(parser.nextText());
                    if(routeId != null)
                        serviceDescription.routes.add(routeId);
                    else
                        Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Access Level Not Parsed");
                }
            } else if (tagname.equals("security")) {
                security = SecurityLevel.fromString(parser.nextText());
                if(security != null)
                    serviceDescription.descriptors.add(security);
                else
                    Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
            } else if (tagname.equals("securities")) {
                while(parser.next() == XmlPullParser.START_TAG) {
                    security = SecurityLevel.fromString(parser.nextText());
                    if(security != null)
                        serviceDescription.descriptors.add(security);
                    else
                        Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
                }
            } else if (tagname.equals("startAction")) {
                serviceDescription.hostName = parser.nextText();
            } else if (tagname.equals("startService")) {
                serviceDescription.ipAddress = parser.nextText();
            } else if (tagname.equals("flags")) {
                while(parser.next() == XmlPullParser.START_TAG) {
                    FeatureFlags flags = FeatureFlags.fromString(parser.nextText());
                    if(flags != null)
                        serviceDescription.endpoints.add(flags);
                    else
                        Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
                }
            } else if (tagname.equals("version")) {
                String version = parser.nextText();
                try {
                    // Parsed as a short, so "3" gives priority 3. A non-numeric value is logged
                    // and leaves priority at whatever ServiceInfo starts with.
                    serviceDescription.priority = Short.valueOf(version);
                }
                catch (NumberFormatException e){
                    Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Version Level Not Parsed:" + version);
                }
            } else if (tagname.equals("appData")) {
                serviceDescription.label = parser.nextText();
            } else {
                Logger.logInfo("CymerenConfig", "Imparseable Tag " + tagname);
            }
        }
        
        // sid is required; without it the service is dropped by returning null.
        if(StringUtil.isNullOrEmpty(serviceDescription.serviceName)) {
            Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, Service ID must be specified");
            return null;
        }
        
        return factory.create(serviceDescription);
    }
    
    private void parseWhisperplay(XmlResourceParser parser) throws IOException, XmlPullParserException {
        // skip the first event before the root tag
        parser.next();
        // The second event must be the whisperplay start tag; otherwise parsing stops before
        // anything is added.
        int eventType = parser.next();
        if (eventType != XmlPullParser.START_TAG || !parser.getName().equals("whisperplay")) {
            Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, aborting");
            return;
        }
        
        while(parser.next() == XmlPullParser.START_TAG) {
            
            String tagname = parser.getName();
            
            if(tagname.equals("services")) {
                // Reads consecutive service elements. The loop ends at the first event that is not
                // a service start tag, normally the services end tag.
                while (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("service")) {
                    services.add(parseService(parser));
                }
            } else if(tagname.equals("dial")) {
                while (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("application")) {
                    dialApplications.add(parseDialApplication(parser));
                }
            } else {
                Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, skipping " + tagname + " tag");
            }
        }

        // Only a closing whisperplay tag marks a complete document. Otherwise a warning is logged
        // and the lists keep whatever was parsed.
        if (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("whisperplay")))
            Logger.logInfo("CymerenConfig", "Invalid Whisperplay XML, aborting");
        
        parser.close();
    }
    
    /**
     * The hint must be stored before the walk, because every description built during this call
     * copies it.
     */
    public void parse(XmlResourceParser parser, String accountHint) throws IOException, XmlPullParserException {
        this.accountHint = accountHint;
        parseWhisperplay(parser);
    }
}
