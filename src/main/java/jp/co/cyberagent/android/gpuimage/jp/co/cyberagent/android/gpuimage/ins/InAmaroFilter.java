// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

/**
 * The Amaro look.
 */
public class InAmaroFilter extends InFourInputFilter {
}
