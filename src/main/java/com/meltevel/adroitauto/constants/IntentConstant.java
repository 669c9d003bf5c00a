/*
 * String key constants shared through one interface, so every class that references them uses the
 * same spelling.
 */
package com.meltevel.adroitauto.constants;

public interface IntentConstant {

    String LOGOUT = "logout";

    String ID = "id";

    String IMAGE_NAME = "image_name";

    String IMAGE_URL = "image_url";

    String GENERATED_ID = "generated_id";

    String SECONDARY_ID = "secondary_id";
}
