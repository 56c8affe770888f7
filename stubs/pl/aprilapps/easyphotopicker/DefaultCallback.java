// A stand-in for the EasyImage library's DefaultCallback: a Callbacks whose error and cancel
// handlers do nothing, so callers override only what they need. Own code.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
