/*
 * Shared string constants: CPU ABI names, a render-process flag key, and the fully qualified class
 * name of the core delegate.
 */
package meco.core;

public interface CoreConstants {
  interface AbiNames {
    String ABI_MIPS = "mips";
    String ABI_ARMEABI = "armeabi";
    String ABI_ARM64 = "arm64";
    String ABI_X86 = "x86";
  }

  interface RenderProcessFlags {
    String RENDER_PROCESS_ENABLE_FLAG = "ab_meco_enable_render_process_5550";
  }

  String CORE_DELEGATE_CLASS = "com.android.meco.chromium.delegate.MecoCoreDelegate";
}
