// Stand-in for the Flutter engine host (io.flutter.view.FlutterNativeView of the v1 embedding):
// there is no native engine here, so the class only stands for it in the host's signatures.
package io.flutter.view;

public class FlutterNativeView {
}
