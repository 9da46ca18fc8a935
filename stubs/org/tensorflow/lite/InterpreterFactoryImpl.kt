/*
 * Stand-in for TensorFlow Lite's native interpreter (libtensorflowlite_jni), which has no JVM build.
 * The served support library (Model, MetadataExtractor, TensorBuffer) finds this factory by name, as it
 * finds the real one. The models in src/main/assets are placeholders that declare only their tensors
 * (the trained weights are not shipped), so each output is computed here from the input image by a
 * plain rule named after the output tensor.
 */
package org.tensorflow.lite

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import org.tensorflow.lite.nnapi.NnApiDelegate
import org.tensorflow.lite.schema.Model as ModelFile

internal class InterpreterFactoryImpl : InterpreterFactoryApi {
    override fun create(modelFile: File, options: InterpreterApi.Options): InterpreterApi =
        create(ByteBuffer.wrap(modelFile.readBytes()), options)

    override fun create(byteModel: ByteBuffer, options: InterpreterApi.Options): InterpreterApi =
        StandInInterpreter(byteModel)

    override fun runtimeVersion() = "stand-in"
    override fun schemaVersion() = "3"
    override fun createNnApiDelegateImpl(options: NnApiDelegate.Options) = throw UnsupportedOperationException()
}

private class StandInTensor(private val name: String, private val shape: IntArray, private val index: Int) : Tensor {
    override fun dataType() = DataType.FLOAT32
    override fun numDimensions() = shape.size
    override fun numBytes() = numElements() * 4
    override fun numElements() = shape.fold(1) { n, d -> n * d }
    override fun shape() = shape
    override fun shapeSignature() = shape
    override fun index() = index
    override fun name() = name
    override fun quantizationParams() = Tensor.QuantizationParams(0f, 0)
    override fun asReadOnlyBuffer(): ByteBuffer = throw UnsupportedOperationException()
}

private class StandInInterpreter(byteModel: ByteBuffer) : InterpreterApi {
    private val inputs: List<StandInTensor>
    private val outputs: List<StandInTensor>

    init {
        val graph = ModelFile.getRootAsModel(byteModel.duplicate().order(ByteOrder.LITTLE_ENDIAN)).subgraphs(0)
        fun tensors(count: Int, index: (Int) -> Int) = (0 until count).map { i ->
            val t = graph.tensors(index(i))
            StandInTensor(t.name(), IntArray(t.shapeLength()) { t.shape(it) }, i)
        }
        inputs = tensors(graph.inputsLength()) { graph.inputs(it) }
        outputs = tensors(graph.outputsLength()) { graph.outputs(it) }
    }

    override fun run(input: Any, output: Any) = runForMultipleInputsOutputs(arrayOf(input), mapOf(0 to output))

    override fun runForMultipleInputsOutputs(inputs: Array<Any>, outputs: Map<Int, Any>) {
        val shape = this.inputs[0].shape()
        val image = Image(shape[1], shape[2], (inputs[0] as ByteBuffer).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer())
        for ((index, buffer) in outputs) {
            val values = when (val name = this.outputs[index].name()) {
                "corners" -> image.corners()
                "corner_confidence" -> floatArrayOf(image.cornerConfidence())
                "blur" -> floatArrayOf(image.blurProbability())
                "glare_score" -> floatArrayOf(image.glareScore())
                else -> throw IllegalArgumentException("no stand-in rule for output $name")
            }
            (buffer as ByteBuffer).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer().put(values)
        }
    }

    override fun allocateTensors() {}
    override fun resizeInput(index: Int, shape: IntArray) = throw UnsupportedOperationException()
    override fun resizeInput(index: Int, shape: IntArray, strict: Boolean) = throw UnsupportedOperationException()
    override fun getInputTensorCount() = inputs.size
    override fun getInputIndex(name: String) = inputs.indexOfFirst { it.name() == name }
    override fun getInputTensor(index: Int): Tensor = inputs[index]
    override fun getOutputTensorCount() = outputs.size
    override fun getOutputIndex(name: String) = outputs.indexOfFirst { it.name() == name }
    override fun getOutputTensor(index: Int): Tensor = outputs[index]
    override fun getLastNativeInferenceDurationNanoseconds(): Long? = null
    override fun close() {}
}

/** An RGB input image, values 0..1, in the [1, height, width, 3] layout the models take. */
private class Image(val height: Int, val width: Int, pixels: java.nio.FloatBuffer) {
    private val rgb = FloatArray(height * width * 3).also { pixels.get(it) }

    fun luma(x: Int, y: Int) = (y * width + x).let { 0.299f * rgb[it * 3] + 0.587f * rgb[it * 3 + 1] + 0.114f * rgb[it * 3 + 2] }

    /** The document is what differs from the frame's border colour by more than a quarter of the range. */
    private val foreground: List<Pair<Int, Int>> by lazy {
        val border = (0 until width).flatMap { listOf(it to 0, it to height - 1) } + (0 until height).flatMap { listOf(0 to it, width - 1 to it) }
        val background = FloatArray(3) { c -> border.map { (x, y) -> rgb[(y * width + x) * 3 + c] }.average().toFloat() }
        (0 until height).flatMap { y -> (0 until width).map { x -> x to y } }.filter { (x, y) ->
            (0 until 3).sumOf { c -> abs(rgb[(y * width + x) * 3 + c] - background[c]).toDouble() } > 0.75
        }
    }

    /** Top-left, top-right, bottom-right, bottom-left of the document as x, y pairs scaled to 0..1. */
    fun corners(): FloatArray {
        if (foreground.isEmpty()) return FloatArray(8)
        return listOf(
            foreground.minBy { (x, y) -> x + y }, foreground.maxBy { (x, y) -> x - y },
            foreground.maxBy { (x, y) -> x + y }, foreground.minBy { (x, y) -> x - y },
        ).flatMap { (x, y) -> listOf(x / (width - 1f), y / (height - 1f)) }.toFloatArray()
    }

    /** The share of the corners' quadrilateral that the document fills (0 when there is none). */
    fun cornerConfidence(): Float {
        val c = corners()
        val area = abs((0 until 4).sumOf { i ->
            val j = (i + 1) % 4
            (c[i * 2] * c[j * 2 + 1] - c[j * 2] * c[i * 2 + 1]).toDouble()
        } / 2 * (width - 1) * (height - 1))
        return if (area < 1) 0f else (foreground.size / area).toFloat().coerceAtMost(1f)
    }

    /** Blur probability from the variance of the Laplacian of the luma: sharp edges give a high variance. */
    fun blurProbability(): Float {
        val laplacian = (1 until height - 1).flatMap { y ->
            (1 until width - 1).map { x -> luma(x - 1, y) + luma(x + 1, y) + luma(x, y - 1) + luma(x, y + 1) - 4 * luma(x, y) }
        }
        val mean = laplacian.average()
        val variance = laplacian.sumOf { (it - mean) * (it - mean) } / laplacian.size
        return (0.002 / (0.002 + variance)).toFloat()
    }

    /** Positive when more than 2% of the pixels are blown out to white. */
    fun glareScore(): Float {
        val blownOut = (0 until height * width).count { i -> (0 until 3).all { rgb[i * 3 + it] > 0.97f } }
        return blownOut.toFloat() / (height * width) - 0.02f
    }
}
