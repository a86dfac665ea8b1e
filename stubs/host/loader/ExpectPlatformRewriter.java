// Stand-in for Architectury's build plugin: each static method annotated @ExpectPlatform gets
// its body replaced by a call to the same method on <package>.neoforge.<Class>Impl.
package host.loader;

import java.nio.charset.StandardCharsets;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Runs as each class loads, called from MixinAgent.transform, whereas Architectury's plugin
 * rewrites the compiled classes once at build time; the target package is fixed to neoforge
 * instead of following the platform being built.
 */
final class ExpectPlatformRewriter {

    private static final String ANNOTATION = "Ldev/architectury/injectables/annotations/ExpectPlatform;";
    private static final byte[] MARKER = ANNOTATION.getBytes(StandardCharsets.UTF_8);

    private ExpectPlatformRewriter() {
    }

    /** The rewritten class, or null when it has no @ExpectPlatform method. */
    static byte[] rewrite(byte[] bytes) {
        if (!contains(bytes, MARKER)) {
            return null;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            if (isExpectPlatform(method)) {
                redirect(node.name, method);
                changed = true;
            }
        }
        if (!changed) {
            return null;
        }
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static boolean isExpectPlatform(MethodNode method) {
        if (method.invisibleAnnotations == null) {
            return false;
        }
        for (AnnotationNode annotation : method.invisibleAnnotations) {
            if (ANNOTATION.equals(annotation.desc)) {
                return true;
            }
        }
        return false;
    }

    /** a/b/Foo.m(args) becomes { return a/b/neoforge/FooImpl.m(args); }. */
    private static void redirect(String owner, MethodNode method) {
        if ((method.access & Opcodes.ACC_STATIC) == 0) {
            throw new IllegalStateException("@ExpectPlatform method " + owner + "." + method.name + " is not static");
        }
        int slash = owner.lastIndexOf('/');
        String implOwner = owner.substring(0, slash + 1) + "neoforge/" + owner.substring(slash + 1) + "Impl";
        InsnList body = new InsnList();
        int local = 0;
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            body.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), local));
            local += argument.getSize();
        }
        body.add(new MethodInsnNode(Opcodes.INVOKESTATIC, implOwner, method.name, method.desc, false));
        Type returnType = Type.getReturnType(method.desc);
        body.add(new InsnNode(returnType.getOpcode(Opcodes.IRETURN)));
        method.instructions = body;
        method.tryCatchBlocks.clear();
        method.localVariables = null;
        method.visibleLocalVariableAnnotations = null;
        method.invisibleLocalVariableAnnotations = null;
        method.maxLocals = local;
        method.maxStack = Math.max(local, returnType.getSize());
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
