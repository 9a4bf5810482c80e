// Stand-in for the Umeng update SDK's update description (com.umeng.update.UpdateResponse): not
// served by any registry; the stand-in never has an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
