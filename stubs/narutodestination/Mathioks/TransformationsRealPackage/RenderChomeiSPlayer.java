// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderChomeiSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderChomeiSPlayer extends RenderBijuuBase { }
