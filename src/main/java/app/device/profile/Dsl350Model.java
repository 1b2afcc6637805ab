package app.device.profile;

import android.support.annotation.NonNull;

/**
 * FTP-629DSL350 printer model class; the values other than the model id are the default profile's.
 */
public class Dsl350Model extends DefaultDeviceProfile {

    @NonNull
    @Override
    public ModelId getModel() {
        // Every instance reports this one fixed id, whatever its inherited profile values.
        return ModelId.Ftp_629Dsl350;
    }
}
