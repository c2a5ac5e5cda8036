/*
 * Runs a configured action by id: handleAction looks up the action's metadata from the app builder
 * and dispatches on its exact class to an email, browser or call handler. Each handler passes its
 * configured strings with messageData through NZDataCenter.getContentFromTemplateStringAndData,
 * builds an Android intent from the results and starts it with the given context.
 */
package se.dravedex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import se.dravedex.core.actions.NZBrowserActionXmlMetadata;
import se.dravedex.core.actions.NZCallActionXmlMetadata;
import se.dravedex.core.actions.NZEmailActionXmlMetadata;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.data.NZDataCenter;

public class NZActions {
	public static void handleAction(Context context, NZAppBuilder appBuilder, String actionId, Map<String, String> messageData) {
		// When getActionMetadata returns null for actionId, no branch runs and nothing is started.
		NZXmlMetadata actionMetaData = appBuilder.getActionMetadata(actionId);
		
		if (actionMetaData != null) {
			// Classes are compared exactly rather than with instanceof, so a subclass of one of
			// these metadata types, or any other type, matches no branch and is silently ignored.
			if (actionMetaData.getClass() == NZEmailActionXmlMetadata.class) {
				NZEmailActionXmlMetadata emailActionMetaData = (NZEmailActionXmlMetadata)actionMetaData;
				handleEmailAction(context, emailActionMetaData, messageData);
			}
			else if (actionMetaData.getClass() == NZBrowserActionXmlMetadata.class) {
				NZBrowserActionXmlMetadata actionInfo = (NZBrowserActionXmlMetadata)actionMetaData;
				handleBrowserAction(context, actionInfo, messageData);
			}
			else if (actionMetaData.getClass() == NZCallActionXmlMetadata.class) {
				NZCallActionXmlMetadata actionInfo = (NZCallActionXmlMetadata)actionMetaData;
				handleCallAction(context, actionInfo, messageData);
			}
		}
		
	}

	private static void handleEmailAction(Context context, NZEmailActionXmlMetadata actionInfo, Map<String, String> messageData) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        List<String> emailList = actionInfo.getRecipients();

        // Recipients are optional: a null or empty list leaves EXTRA_EMAIL unset, while subject
        // and body are still added.
        if (emailList != null && emailList.size() > 0) {
        	String[] sendToList = new String[emailList.size()];

        	for (int i = 0; i < sendToList.length; i++) {
        		// Each address is resolved on its own and keeps its position, so three recipients
        		// give a three-element EXTRA_EMAIL array in the same order.
        		sendToList[i] = NZDataCenter.getContentFromTemplateStringAndData(emailList.get(i), messageData);
        	}

        	sendIntent.putExtra(Intent.EXTRA_EMAIL, sendToList);
        }

        String subject = actionInfo.getSubject();
        subject = NZDataCenter.getContentFromTemplateStringAndData(subject, messageData);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String body = actionInfo.getBody();
        body = NZDataCenter.getContentFromTemplateStringAndData(body, messageData);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(sendIntent);
	}
    
	private static void handleBrowserAction(Context context, NZBrowserActionXmlMetadata actionInfo, Map<String, String> messageData) {
    	String url = actionInfo.getUrl();
    	
    	// A missing URL becomes an empty string, so both the template call and Uri.parse get a
    	// non-null value.
    	if (url == null) {
    		url = "";
    	}

    	url = NZDataCenter.getContentFromTemplateStringAndData(url, messageData);

    	Intent webpageIntent = new Intent(Intent.ACTION_VIEW);
    	webpageIntent.setData(Uri.parse(url));

    	context.startActivity(webpageIntent);
	}

	private static void handleCallAction(Context context, NZCallActionXmlMetadata actionInfo, Map<String, String> messageData) {
    	String phoneNumber = actionInfo.getPhoneNumber();
    	
    	// Same null guard as the browser action, so a missing number still yields a tel URI.
    	if (phoneNumber == null) {
    		phoneNumber = "";
    	}

    	phoneNumber = NZDataCenter.getContentFromTemplateStringAndData(phoneNumber, messageData);

    	// The resolved number is prefixed with the tel scheme, e.g. 555 becomes tel:555, and an
    	// empty number gives just tel:.
    	Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+phoneNumber));
    	context.startActivity(callIntent);
	}
}
