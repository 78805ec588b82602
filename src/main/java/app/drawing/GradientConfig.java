/*
 * Holds one gradient's name, endpoints, parent link and tag, and builds its shader on demand. The
 * first shader it gets is cached and returned on every later call, whether it was built from this
 * config's own name or borrowed from a parent. Because getShader returns the cached TaskResult as
 * a Shader, TaskResult must be a Shader subtype.
 */
package app.drawing;

import android.graphics.Shader;

import yk.ShaderContext;
import yk.TaskResult;

public class GradientConfig {
    public GradientConfig parent;
    public String name;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public String tag;

    public TaskResult shader;

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(GradientConfig parent) {
        this.parent = parent;
    }

    // Builds the shader lazily; without a name it is inherited from the parent.
    public Shader getShader(ShaderContext shaderContext) {
        // The cache is never cleared, so calling setName, setPoints or setParent after the first
        // successful getShader does not change the shader that is returned.
        if (shader == null) {
            if (name != null) {
                shader = new TaskResult(
                    shaderContext, name,
                    startX, startY, endX, endY);
            } else if (parent != null) {
                // The parent's result is stored here too, so this config and its parent share one
                // object. With neither a name nor a parent, the field stays null and the next call
                // tries again.
                shader = (TaskResult) parent.getShader(shaderContext);
            }
        }
        return shader;
    }

    public void setPoints(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
