/*
 * Saves the raw library JSON, binds it into a Library and syncs expiry data with shared
 * preferences. It then stores the result from access$2200 in task.manager.library, marks it up to
 * date and posts a complete event. Parse or I/O errors, and the throwable override, post that
 * event with the exception.
 */
package com.alvavex.svenbenny.serviceplus;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.Library;

import java.io.IOException;

final class ServicePlusManager$7$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$7 task;

  ServicePlusManager$7$1(ServicePlusManager$7 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] response) {
    ServicePlusManager.access$2600(task.manager, false);
    try {
      task.manager.saveLibrary(task.manager.mapper.readTree(response));
      Library library = task.manager.mapper.readValue(response, Library.class);

      if(library.getExpiredProducts() != null) {

        ServicePlusManager manager = task.manager;
        JsonNode json = task.manager.mapper.readTree(response);
        ObjectNode merged = manager.mapper.createObjectNode();
        // Only expiry_dates is copied into a new object, so the stored string holds that one field
        // rather than the whole reply.
        merged.put("expiry_dates", json.get("expiry_dates"));
        manager.context.getSharedPreferences("Expired_issues_pref", Activity.MODE_PRIVATE)
            .edit()
            .putString("Expired_issues_key", merged.toString())
            .apply();

      } else {
        // When the reply has no expired products, any stored expiry_dates object is merged onto
        // the new Library through readerForUpdating. That way the last saved expiry data carries
        // over to a reply without it.
        SharedPreferences preferences = task.manager.context.getSharedPreferences("Expired_issues_pref", Activity.MODE_PRIVATE);
        String bytes = preferences.getString("Expired_issues_key", null);
        if (bytes != null) {
          task.manager.mapper.readerForUpdating(library).readValue(bytes);
        }
      }

      // library is assigned only after all parsing succeeds, so any caught exception leaves the
      // previous task.manager.library unchanged.
      task.manager.library = ServicePlusManager.access$2200(task.manager, library);
      task.manager.library.setUpToDate(true);
      ServicePlusManager.access$1900(new ServicePlusGetLibraryCompleteEvent());
    } catch (JsonParseException jsonParseException) {
      ServicePlusManager.access$2300(new ServicePlusGetLibraryCompleteEvent(jsonParseException));
    } catch (JsonMappingException jsonMappingException) {
      ServicePlusManager.access$2300(new ServicePlusGetLibraryCompleteEvent(jsonMappingException));
    } catch (IOException ioException) {
      ServicePlusManager.access$2300(new ServicePlusGetLibraryCompleteEvent(ioException));
    }
  }

  @Override
  public final void a(Throwable throwable) {
    ServicePlusManager.access$2600(task.manager, false);
    if (task.manager.library != null) {
      // The extra flag is true when the library already held is not marked up to date.
      ServicePlusManager.access$2300(new ServicePlusGetLibraryCompleteEvent(new Exception(throwable), (!task.manager.library.isUpToDate())));
    } else {
      ServicePlusManager.access$2300(new ServicePlusGetLibraryCompleteEvent(new Exception(throwable)));
    }
  }
}
